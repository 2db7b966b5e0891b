/*
 * Process-wide static store, filled in one call by saveFileData once a key file is accepted.
 * Readers use the public fields and the two getters, and nothing here resets them except a later
 * save.
 */
package qn.sdk.core.util;

import com.qn.device.bean.FileData;

import java.util.ArrayList;
import java.util.List;

/**
 * Licence data of the key file that passed the check, kept for the whole process.
 */
public class DeviceInfo {
    /** The appId the saved key file is issued to; empty until one is saved. */
    public static String sdkAppId = "";
    /** Issue time of the saved key file; a local file issued earlier is not taken. */
    public static long minUpdateTime;
    /** Issue time of the saved key file, as readAuthDeviceInfoList reports it. */
    public static long updateTimeStamp;
    /** Authorised scale models. */
    public static List<FileData.ModelsBean> models = new ArrayList<>();
    /** Feature mark of the licence. */
    public static int fmf;
    /**
     * The two licence flags are private, so unlike the public fields they change only through
     * saveFileData.
     */
    private static boolean physiqueSupported;
    private static boolean encryptionBlocked;

    private DeviceInfo() {
    }

    /**
     * Overwrites every field from one FileData, so values from an earlier file never mix with a
     * new one; minUpdateTime and updateTimeStamp both take the file's issue time.
     */
    public static void saveFileData(FileData fileData) {
        sdkAppId = fileData.getAppId();
        minUpdateTime = fileData.getUpdateTimeStamp();
        updateTimeStamp = fileData.getUpdateTimeStamp();
        // Copies the list, so later changes to the FileData's own list do not reach models; a null
        // list throws NullPointerException here.
        models = new ArrayList<>(fileData.getModels());
        fmf = fileData.getFmf();
        physiqueSupported = fileData.isPhysiqueCalculation();
        encryptionBlocked = fileData.isResistanceEncryption();
    }

    /** Whether the licence allows body data without a scale. */
    public static boolean isPhysiqueSupported() {
        return physiqueSupported;
    }

    /** Whether resistance encryption is on, which rules out generateScaleData. */
    public static boolean isEncryptionBlocked() {
        return encryptionBlocked;
    }
}
