/*
 * Holds the unpacked licence as a mutable bean whose scalar fields are filled one by one through
 * setters. models is different: it is a final list created empty and filled through getModels,
 * since there is neither a setter nor an adder for it. toString prints every field and shows each
 * model through ModelsBean.toString.
 */
package com.qn.device.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of the SDK key file once unpacked: the appId it is issued to, the package names allowed
 * to use it, when it was issued, which server checks it, the authorised scale models and the
 * licence flags.
 */
public class FileData {
    private String appId;
    /** Allowed package names, comma separated; empty allows any package. */
    private String packageNameArray;
    /**
     * Kept as the setter received it; no unit, epoch or range is checked here.
     */
    private long updateTimeStamp;
    /** 0 asks the licence server for a fresh key file after a successful check. */
    private int serverType;
    /**
     * Final and created empty, so getModels never returns null. Callers add to the very list that
     * getModels returns, and every reader sees those additions.
     */
    private final List<ModelsBean> models = new ArrayList<>();
    private boolean physiqueCalculation;
    private boolean resistanceEncryption;
    private int fmf;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPackageNameArray() {
        return packageNameArray;
    }

    public void setPackageNameArray(String packageNameArray) {
        this.packageNameArray = packageNameArray;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public int getServerType() {
        return serverType;
    }

    /**
     * Left unset, the field keeps Java's default of 0, so a FileData whose serverType is never set
     * takes the fresh-key-file path.
     */
    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public List<ModelsBean> getModels() {
        return models;
    }

    /** Whether physiqueCalculation (body data without a scale) is licensed. */
    public boolean isPhysiqueCalculation() {
        return physiqueCalculation;
    }

    public void setPhysiqueCalculation(boolean physiqueCalculation) {
        this.physiqueCalculation = physiqueCalculation;
    }

    /** Whether scales send encrypted resistance, which rules out generateScaleData. */
    public boolean isResistanceEncryption() {
        return resistanceEncryption;
    }

    public void setResistanceEncryption(boolean resistanceEncryption) {
        this.resistanceEncryption = resistanceEncryption;
    }

    /** Feature mark of the licence, logged with each connection. */
    public int getFmf() {
        return fmf;
    }

    public void setFmf(int fmf) {
        this.fmf = fmf;
    }

    @Override
    public String toString() {
        // Example: appId a1 and one model with internalModel 0001 and model X prints
        // models=[0001=X], because ArrayList.toString brackets the ModelsBean strings and joins
        // them with a comma and a space.
        return "FileData{appId='" + appId + "', packageNameArray='" + packageNameArray
                + "', updateTimeStamp=" + updateTimeStamp + ", serverType=" + serverType
                + ", models=" + models + ", physiqueCalculation=" + physiqueCalculation
                + ", resistanceEncryption=" + resistanceEncryption + ", fmf=" + fmf + "}";
    }

    /**
     * One authorised scale model: the public model name and the internal model id that the scale
     * advertises.
     */
    public static class ModelsBean {
        private String model;
        private String internalModel;

        /**
         * Both values are stored as given and can't change afterwards, since ModelsBean has no
         * setters.
         */
        public ModelsBean(String model, String internalModel) {
            this.model = model;
            this.internalModel = internalModel;
        }

        public String getModel() {
            return model;
        }

        public String getInternalModel() {
            return internalModel;
        }

        @Override
        public String toString() {
            return internalModel + "=" + model;
        }
    }
}
