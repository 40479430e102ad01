package bratenia.ccma.application.activation;

import bratenia.ccma.license.LicenseFactory;
import bratenia.ccma.app.model.license.License;
import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.ccma.application.ActivationStrings;
import bratenia.ccma.application.AppPaths;
import bratenia.ccma.application.BuildInfo;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.utils.DateUtils;
import bratenia.utils.ObjectUtils;
import bratenia.utils.OperatingSystem;
import bratenia.utils.StringUtils2;
import bratenia.utils.files.FileUtils;
import bratenia.utils.fxthread.EventBus;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import glguerin.authkit.Authorization;
import glguerin.authkit.Privilege;
import glguerin.authkit.UnauthorizedCancellation;
import glguerin.authkit.imp.macosx.MacOSXAuthorization;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

/**
 * Manages license activation.
 */
public final class Activation
{
    private final EventBus listeners = new EventBus();

    private static final License placeholderLicense;
    static final License unlicensedLicense;
    static{
        // Setup the glguerin platform lib loader.
        System.setProperty("glguerin.util.LibLoader.imp", LibLoader.class.getName());
        
        placeholderLicense = License.create(
                "**********",
                "###########",
                ActivationKey.create().getText(),
                null,
                Long.MAX_VALUE,
                BuildInfo.getProductId(),
                LicenseFeature.forProduct(BuildInfo.getProductId()));

        unlicensedLicense = License.create(
                "--UNLICENSED--",
                ActivationStrings.activationUnlicensedEditionString$,
                ActivationKey.create().getText(),
                null,
                Long.MAX_VALUE,
                BuildInfo.getProductId(),
                EnumSet.of(LicenseFeature.SIMULATOR_SAVE, LicenseFeature.PROFILER_EVAL_FITTING));
    }
    
    // - FIELDS --------------------------------------------------------------------------------------
    
    private static Activation instance = null;
    
    private ActivationStatus status = ActivationStatus.INVALID;
    private License license = null;
    
    /** Flag so we know if the stored license is in the user or system location.  If the stored license is
     * the unlicensed license then this value is meaningless. */
    private boolean userLicense = false;

    // - ACTIVATION ENUM -----------------------------------------------------------------------------
    
    /**
     * Defines activation statuses.
     */
    enum ActivationStatus
    {
        /** The activation is valid and active. */
        OK,
        /** The activation is unusable, e.g. there is no license. */
        INVALID,
        /** The activation is unusable because the activation key does not match this computer. */
        BAD_ACTIVATION_KEY,
        /** The activation is unusable because has expired. */
        EXPIRED,
        /** The activation is unusable because the license is for another product. */
        BAD_LICENSE_KEY;
    }
    
    // - INIT AND SHUTDOWN ---------------------------------------------------------------------------
    
    /* No Public Constructor */ 
    private Activation(){}

    /**
     * Initialize the global activation instance.  Must be called
     * before {@link Activation#getInstance()} can be called.<br>
     * Can only be called once.
     * 
     * @see #shutdown
     */
    public static void initialize()
    {
        FxThreads.assertThread(false);
        
        if (instance == null)
        {
            instance = new Activation();
            instance.updateLicense(null);
        }
        else{
            throw new IllegalStateException("Activation has already been initialized");
        }
    }
    
    /**
     * Shutdown the global activation instance - initialize must have been called first.<br>
     * When the activation is OK this records the shutdown time and the license issue time.
     * 
     * @see #initialize()
     */
    public static void shutdown()
    {
        if (instance.status == ActivationStatus.OK)
        {
            Prefs.setLong("platform.activation.last.shutdown", System.currentTimeMillis());
            Prefs.setLong("platform.activation.last.license", instance.license.getIssued());
        }
    }
    
    // - STATIC METHODS ------------------------------------------------------------------------------
    
    /**
     * Gets the global instance which manages activation and licensing.
     * 
     * @return the initialized instance
     * @throws IllegalStateException if {@link #initialize()} has not been called yet.
     */
    public static Activation getInstance()
    {
        if (instance == null){
            throw new IllegalStateException("Activation must be initialized first!");
        }
        return instance;
    }
    
    /**
     * Checks if an activation key is valid (can be parsed) or not.
     * 
     * @param activationKey to be validated.
     * @return true if the key is valid, else false.
     */
    public static boolean isValidKey(String activationKey)
    {
        return ActivationKey.parse(activationKey) != null;
    }
    
    // - PUBLIC METHODS ON GLOBAL INSTANCE -----------------------------------------------------------
    
    /**
     * Gets the key which identifies activation key for this machine.
     * @return a unique identifier to the computer.
     */
    public ActivationKey getKey()
    {
        return ActivationKey.create();
    }
    
    /**
     * Gets the licenseId of this activation.
     * @return the licenseId or the empty String.
     */
    public String getLicenseId()
    {
        return license == null ? "" : license.getLicenseId();
    }
    
    /**
     * Gets the length of time left in this activation.
     * @return the expiration time stamp in milliseconds.  If no time-limit or if unlicensed then Long.MAX_VALUE
     * is returned.
     */
    public long getExpiration()
    {
        return license == null ? Long.MAX_VALUE : license.getExpiration();
    }
    
    /**
     * Determines if this activation is time-limited or not.
     * 
     * @return true if the license has an expire time, else false.
     */
    public boolean isTimeLimited()
    {
        return getExpiration() != Long.MAX_VALUE;
    }
    
    /**
     * Gets the customer this license applies to.
     * @return the name of the customer.
     */
    public String getLicenseName()
    {
        return license == null ? "" : license.getLicensee();
    }

    // - GLOBAL LICENSE STATUS QUERIES -------------------------------------------------------------------

    /**
     * Can features requiring debug be accessed.
     *
     * @return true if debug features can be accessed, false otherwise.
     */
    public boolean canDebug()
    {
        return hasFeature(LicenseFeature.DEBUG_ALLOWED);
    }

    /**
     * Check whether the current license allows exporting of profiler files.
     * @return true if it can export profiler files, false otherwise.
     */
    public boolean canSaveProfiler()
    {
        return hasFeature(LicenseFeature.PROFILER_SAVE);
    }
    
    /**
     * Check whether the current license allows exporting of Customizer files.
     * @return true if it can export Customizer files, false otherwise.
     */
    public boolean canSaveCustomizer()
    {
        return hasFeature(LicenseFeature.CUSTOMIZER_SAVE);
    }
    
    /**
     * Check whether the current license allows exporting of simulator files.
     * @return true if it can export simulator files, false otherwise.
     */
    public boolean canSaveSimulator()
    {
        return hasFeature(LicenseFeature.SIMULATOR_SAVE);
    }
    
    /**
     * Check whether the current license allows exporting of processor files.
     * @return true if it can export processor files, false otherwise.
     */
    public boolean canSaveProcessor()
    {
        return hasFeature(LicenseFeature.PROCESSOR_SAVE);
    }

    /**
     * Check whether the current license allows access to the license manager.
     * @return true if the license manager can be used, false otherwise.
     */
    public boolean canUseLicenseManager()
    {
        return hasFeature(LicenseFeature.LICMAN);
    }

    /**
     * Check whether the current license allows using certain CMX authoring settings..
     * @return true if CMX authoring settings can be used, false otherwise.
     */
    public boolean canAuthor()
    {
        return hasFeature(LicenseFeature.CMX_AUTHORING);
    }

    /**
     * Check whether the current license allows using internal update settings..
     * @return true if internal update settings can be used, false otherwise.
     */
    public boolean canUpdateInternal()
    {
        return hasFeature(LicenseFeature.INTERNAL_UPDATER);
    }
    /**
     * Check whether the current license allows batch importing in the processor.
     *
     * @return true if batch importing is allowed, false otherwise.
     */
    public boolean canBatchImport()
    {
        return hasFeature(LicenseFeature.PROCESSOR_BATCH_IMPORT);
    }

    /**
     * Check whether the current license allows batch processing in the processor.
     *
     * @return true if batch processing is allowed, false otherwise.
     */
    public boolean canBatchProcess()
    {
        return hasFeature(LicenseFeature.PROCESSOR_BATCH_PROCESS);
    }

    /**
     * Check whether the current license allows spectral binning in the Profiler.
     *
     * @return true if spectral binning is allowed, false otherwise.
     */
    public boolean canSpectralBinning()
    {
        return hasFeature(LicenseFeature.PROFILER_SPECTRAL_BINNING);
    }

    /**
     * Check whether the current license allows profiler batch-edit functionality.
     *
     * @return true if batch edit is allowed, false otherwise.
     */
    public boolean canBatchEdit()
    {
        return hasFeature(LicenseFeature.PROFILER_BATCH_EDIT);
    }
    
    /**
     * Check whether the current license allows direct eval of fitting in the Profiler.
     *
     * @return true if eval of fitting is allowed, false otherwise.
     */
    public boolean canEvalFitting()
    {
        return hasFeature(LicenseFeature.PROFILER_EVAL_FITTING);
    }

    /**
     * Check whether the current license allows export of a profiler data-matrix.
     *
     * @return true if profiler data-matrix export is allowed, false otherwise.
     */
    public boolean canExportDm()
    {
        return hasFeature(LicenseFeature.PROFILER_DM_EXPORT);
    }
    
    /**
     * Check whether the license allows a feature.
     *
     * @return true if this license has the feature.
     */
    public boolean hasFeature(LicenseFeature feature)
    {
        return license == null ? false : license.hasFeature(feature);
    }
    
    /**
     * Is this using the {@link #unlicensedLicense}.
     * 
     * @return true if this app is unlicensed, else false.
     */
    public boolean isUnlicensed()
    {
        return license == unlicensedLicense;
    }
    
    /**
     * Add a listener so it can receive updates when the current license or activation changes.
     * @param l to add.
     */
    public void addListener(LicenseListener l)
    {
        listeners.subscribe(l);
    }
    
    /**
     * Remove a listener so it can no longer receive updates when the current license or activation changes.
     * @param l to remove.
     */
    public void notifyListeners(LicenseListener l)
    {
        listeners.unsubscribe(l);
    }

    /**
     * Get a block of text which can be used in the help menu to report the activation status etc.
     * No trailing newline is included at the end of the status report.
     * 
     * @return an appropriate status report.
     */
    public String getStatusReport()
    {
        String licenseText = "NONE";
        if (license != null)
        {
            licenseText = StringUtils2.wrapLines(license.toString(), 65, 0).replaceAll("\n", "\n                 ");
        }
        
        return "  Status:        " + status + "\n  Location:      " + (isUnlicensed() ? "N/A"
                : userLicense ? "USER" : "SYSTEM") + "\n" + (license == null ? "" : "  Activ. Key:    "
                        + String.valueOf(ActivationKey.parse(license.getActivationKey())) + "\n") + "  License:       "
                + (license == null ? "NONE" : licenseText);
    }

    /** Validates a license against its expiration, clock tampering, the product and this computer's activation key. */
    static ActivationStatus validate(License license)
    {
        FxThreads.assertThread(false);
        ActivationStatus status = ActivationStatus.INVALID;

        if (license != null)
        {
            status = ActivationStatus.OK;

            // Check time.
            long exp = license.getExpiration();
            if (new Date().after(new Date(exp)))
            {
                status = ActivationStatus.EXPIRED;
            }
            else if (exp != Long.MAX_VALUE)
            {
                // Check if the time cheat prefs or clock changes have been
                // detected.
                DateFormat formatter = new SimpleDateFormat("MMM d yyyy");

                // Get 'now'.
                Calendar cal_now = Calendar.getInstance();
                cal_now.setTimeInMillis(DateUtils.truncateToDay(System.currentTimeMillis()));

                // Get the new license time and adjust it backwards a couple of
                // days.
                Calendar license_date = Calendar.getInstance();
                license_date.setTimeInMillis(DateUtils.truncateToDay(license.getIssued()));
                license_date.add(Calendar.DAY_OF_YEAR, -2);
                if (cal_now.before(license_date))
                {
                    // The license was issued in the future - expired.
                    Log.logObject(StringUtils2.center("Activation Warning", '*'));
                    Log.logObject("  Supplied license is from the future.");
                    Log.logObject("  Current Time: " + formatter.format(cal_now.getTime()));
                    Log.logObject("  License Time: " + formatter.format(new Date(license.getIssued())));
                    Log.logObject(StringUtils2.center("", '*'));

                    status = ActivationStatus.EXPIRED;
                }
                else
                {
                    // Get the old license and last shutdown time.
                    long old_shutdown = Prefs.getLong("platform.activation.last.shutdown");
                    long old_license = Prefs.getLong("platform.activation.last.license");

                    // Adjust this old time backwards a couple of days.
                    Calendar old_shutdown_date = Calendar.getInstance();
                    old_shutdown_date.setTimeInMillis(DateUtils.truncateToDay(old_shutdown));
                    old_shutdown_date.add(Calendar.DAY_OF_YEAR, -2);

                    // In this case the time is ok but we want to be sure that the old shutdown happened long
                    // enough in the past before "now".
                    if (cal_now.before(old_shutdown_date) && license.getIssued() <= old_license)
                    {
                        // Old shutdown and new time are in the future -
                        // expired.
                        Log.logObject(StringUtils2.center("Activation Warning", '*'));
                        Log.logObject("  Last shutdown happened in the future.");
                        Log.logObject("  Current Time : " + formatter.format(cal_now.getTime()));
                        Log.logObject("  Last Shutdown: " + formatter.format(new Date(old_shutdown)));
                        Log.logObject(StringUtils2.center("", '*'));

                        status = ActivationStatus.EXPIRED;
                    }
                }
            }

            // Check for product bundle match.
            if (!BuildInfo.getProductId().equals(license.getKeyVersion())){
                status = ActivationStatus.BAD_LICENSE_KEY;
            }

            // Check if stored activation key matches this computer.
            ActivationKey expectedKey = ActivationKey.create();
            ActivationKey licenseKey = ActivationKey.parse(license.getActivationKey());
            if (licenseKey == null)
            {
                Log.logObject("WARNING: license contains an invalid activation key!");
            }

            if (!expectedKey.equals(licenseKey)){
                status = ActivationStatus.BAD_ACTIVATION_KEY;
            }
        }

        return status;
    }
    
    /** Validates and installs a license.
     * @param userLocation true to install into the user location, false for the system location.
     * @return null if the user cancels the privileged install, false for any other failure, and true for success. */
    Boolean install(License proposed, boolean userLocation)
    {
        if (proposed == null)
            throw new IllegalArgumentException();
        
        Boolean result = true;
        
        FxThreads.assertThread(false);
        
        // Unlicensed license gets a pass - directly write but do not save.
        if (proposed == unlicensedLicense)
        {
            Preconditions.checkState(validate(proposed) == ActivationStatus.OK,
                   "The unlicensed license is not valid!");
            
            updateLicense(unlicensedLicense);
        }
        else if (validate(proposed) == ActivationStatus.OK)
        {
            boolean useTmp = !userLocation && !isSystemLocationWritable();
            Path licensePath = getLicensePath(userLocation);
            Path dir = licensePath.getParent();

            // Setup the license directory unless the license goes through a tmp file.
            if (!useTmp && dir != null && !Files.exists(dir))
            {
                try
                {
                    Files.createDirectories(dir);
                }
                catch (IOException e)
                {
                    Log.logWithThrowable("Warning: unable to create license file directories", e);
                    result = false;
                }
            }

            if (result == true)
            {
                try
                {
                    if (useTmp)
                    {
                        licensePath = FileUtils.createTempFile("cnxlic");
                    }
                }
                catch (IOException e)
                {
                    result = false;
                    Log.logWithThrowable("ERROR: problem writing license to tmp file!", e);
                }
                
                // Write the file and update our current license.
                result = result && new LicenseFactory().writeFile(proposed, licensePath);
                if (result && !userLocation)
                {
                    // Update the permissions for a posix filesystem.
                    PosixFileAttributeView posix = Files.getFileAttributeView(licensePath, PosixFileAttributeView.class);
                    if (posix != null)
                    {
                        try
                        {
                            Set<PosixFilePermission> perms = posix.readAttributes().permissions();
                            if (perms.contains(PosixFilePermission.OTHERS_READ) == false)
                            {
                                perms.add(PosixFilePermission.GROUP_READ);
                                perms.add(PosixFilePermission.OTHERS_READ);
                                posix.setPermissions(perms);
                            }
                        }
                        catch (IOException e)
                        {
                            Log.logWithThrowable("Error encountered reading/setting posix license file permissions: ", e);
                        }
                    }
                }
                
                // Copy the tmp file into the system location with elevated rights.
                if (result & useTmp)
                {
                    try
                    {
                        Path helper = AppPaths.getHelperPath();
                        Path dest = getLicensePath(false);
                        ArrayList<String> args = Lists.newArrayList(helper.toAbsolutePath().toString(), licensePath
                                .toAbsolutePath().toString(), dest.toAbsolutePath().toString());

                        if (OperatingSystem.isLinux())
                        {
                            args.add(0, "pkexec");
                            ProcessBuilder pb = new ProcessBuilder(args);
                            pb.redirectErrorStream(true);
                            Process p = pb.start();
                            p.waitFor();

                            // Check for user cancelled.
                            if (p.exitValue() == 126)
                            {
                                // If the user cancels the password
                                // entry then pkexec returns 126.
                                result = null;
                                Log.logObject("User cancelled Linux sudo gui.");
                            }
                            // if it didn't fail then great.
                            else if (p.exitValue() != 0)
                            {
                                result = false;
                                Log.logFormatted("ERROR: sudo gui returned failure (%d): %s", p.exitValue(),
                                        new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                            }
                        }
                        else if (OperatingSystem.isMac())
                        {
                            Privilege privilege = new Privilege("system.privilege.admin");
                            Authorization mac = new MacOSXAuthorization();
                            mac.authorize(privilege, true);
                            Process p = mac.execPrivileged(args.toArray(new String[] {}));
                            p.getInputStream().readAllBytes();
                        }
                    }
                    catch (UnauthorizedCancellation e)
                    {
                        result = null;
                        Log.logObject("User cancelled macOS sudo gui.");
                    }
                    catch (Throwable e)
                    {
                        result = false;
                        Log.logWithThrowable("ERROR: problem using sudo gui to install system license file: ", e);
                    }
                }
            }
            
            // Before sending the new license into the system, go ahead and delete the user location.
            // But on success only (so we don't delete a working user license if the system install fails).
            Path userLocationPath = getLicensePath(true);
            if (result != null && result == true && userLocation == false && Files.exists(userLocationPath)
                    && !FileUtils.delete(userLocationPath))
            {
                Log.logObject("Warnning: unable to delete existing user license: " + userLocationPath.toAbsolutePath());
                result = false;
            }

            // Update the global instance to use the licenses from the system.
            updateLicense(null);
        }
        else{
            // The license is invalid: do not write.
            Log.logObject("Warning: attempted to install a bad license: " + proposed);
            result = false;
        }
        
        return result;
    }
    
    /** Check whether the system license location is writable.
     * That is either a) it exists and we can write to it, or b) it doesn't exist but its nearest existing parent
     * directory is writable. */
    private boolean isSystemLocationWritable()
    {
        boolean result = false;
        
        Path userLicense = Activation.getInstance().getLicensePath(false);
        if (Files.exists(userLicense))
        {
            result = Files.isWritable(userLicense);
        }
        else
        {
            Path newPathCandidate = userLicense.getParent();
            while (newPathCandidate != null && Files.exists(newPathCandidate) == false)
            {
                newPathCandidate = newPathCandidate.getParent();
            }

            result = Files.isWritable(newPathCandidate);
            if (!result)
            {
                Log.logObject("WARNING: System profile unusable, cannot write to: " + newPathCandidate);
            }
        }
        
        return result;
    }
    
    // - PACKAGE ACCESS METHODS ----------------------------------------------------------------------
    
    /** The current activation status. */
    ActivationStatus getStatus()
    {
        return status;
    }
    
    /** 
     * Package scoped to avoid external confusion this method is not public.
     * 
     * @return true if app is licensed and activation is valid, else false.
     * @see #isUnlicensed() 
     */
    boolean isLicensed()
    {
        return license != null && status == ActivationStatus.OK; 
    }
    
    /** Whether the current license was loaded from the user location. */
    boolean isUserLocation()
    {
        return userLicense;
    }
    
    /** The license file path in the user or system location. */
    Path getLicensePath(boolean userLocation)
    {
        String id = BuildInfo.getProductId().toString().toLowerCase();
        id = Character.toUpperCase(id.charAt(0)) + id.substring(1);
        String fn = StringUtils2.format("license%s.cnxlic", id);
        return AppPaths.getLicenseDir(userLocation).resolve(fn);
    }

    /**
     * Updates the current license to the provided license - if it is the same as the current license this is effectively
     * a no-op.  If the proposedLicense is null then the system will reload the license from disk with user location
     * having priority.  If a disk license is not found then the license becomes null.
     * @param proposedLicense may be null.
     */
    private void updateLicense(License proposedLicense)
    {
        FxThreads.assertThread(false);
        
        License newLicense;
        if (proposedLicense == null)
        {
            // We started without a license or have just installed/removed a license - reloading normally happens here.
            if (Files.exists(getLicensePath(true)))
            {
                // User location - if it exists, does it hold a good license?
                boolean tryFallback = validate((License) new LicenseFactory().readFile(getLicensePath(true))) != ActivationStatus.OK
                        && Files.exists(getLicensePath(false));
                if (tryFallback)
                {
                    // The fallback is now the default: delete the broken user install & use fallback. 
                    FileUtils.delete(getLicensePath(true));
                    newLicense = (License) new LicenseFactory().readFile(getLicensePath(false));
                    userLicense = false;
                }
                else{
                    // Use the user location.
                    newLicense = (License) new LicenseFactory().readFile(getLicensePath(true));
                    userLicense = true;
                }
            }
            else if (Files.exists(getLicensePath(false)))
            {
                // User location doesn't exist - does installed location? 
                newLicense = (License) new LicenseFactory().readFile(getLicensePath(false));
                userLicense = false;
            }
            else
            {
                // nothin'
                newLicense = null;
                userLicense = true;
            }
        }
        else{
            newLicense = proposedLicense;
        }
        
        // Only notify when the license actually changes.
        if (!ObjectUtils.areEqual(newLicense, license))
        {
            this.license = newLicense;
            status = validate(license);
            
            // Notify listeners of the license change.
            listeners.fireAll(listener -> ((LicenseListener) listener).licenseChanged());
        }
    }
}
