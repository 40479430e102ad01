package bratenia.ant.external;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bratenia.ccma.application.BuildInfo;

import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;

class OddjobBuildTest
{
    @Test
    void buildInfoBecomesAntProperties()
    {
        Project project = new Project();
        OddjobBuild task = new OddjobBuild();
        task.setProject(project);
        task.execute();
        assertEquals(BuildInfo.getMarketingNumber(false), project.getProperty("oddjob.build.marketing.number"));
        // Compared with a literal, so this holds only where the task reports linux as its target.
        assertEquals("linux", project.getProperty("oddjob.build.target"));
        assertEquals(String.valueOf(BuildInfo.getBuildNumber()), project.getProperty("oddjob.build.number"));
    }
}
