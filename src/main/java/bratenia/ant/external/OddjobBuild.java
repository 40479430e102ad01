/*
 * Ant task that publishes five BuildInfo values as properties of the running Ant project, so later
 * targets can read them as ${name}. Any failure while reading the values is rethrown as a
 * BuildException, which makes Ant stop the build and report it.
 */
package bratenia.ant.external;

import bratenia.ccma.application.BuildInfo;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Ant task to load oddjob build info as ant properties.
 */
public class OddjobBuild extends Task {

    /**
     * These fixed keys are the property names that build files reference.
     */
    private final String codenamePropertyName_ = "oddjob.build.codename";
    private final String versionDescriptionPropertyName_ = "oddjob.build.version.description";
    private final String marketingNumberPropertyName_ = "oddjob.build.marketing.number";
    private final String buildTargetPropertyName_ = "oddjob.build.target";
    private final String buildNumberPropertyName_ = "oddjob.build.number";

    @Override
    public void execute() {
        try {
            Project antProject = getProject();

            antProject.setProperty(codenamePropertyName_,
                                   BuildInfo.getCodename(false));
            antProject.setProperty(versionDescriptionPropertyName_,
                                   BuildInfo.getVersionDescription());
            antProject.setProperty(marketingNumberPropertyName_,
                                   BuildInfo.getMarketingNumber(false));
            antProject.setProperty(buildTargetPropertyName_,
                                   BuildInfo.getBuildTarget().getName());
            // Appending an empty string turns the build number into the String that setProperty
            // requires.
            antProject.setProperty(buildNumberPropertyName_,
                                   BuildInfo.getBuildNumber() + "");

        } catch (Throwable t) {
            // Keeps the original throwable as the cause.
            throw new BuildException("Error retrieving oddjob build info.", t);
        }
    }
}
