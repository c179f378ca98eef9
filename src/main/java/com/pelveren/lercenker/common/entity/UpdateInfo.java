package com.pelveren.lercenker.common.entity;

/**
 * The app-update reply (Gson model): the latest version and its notes per language.
 */
public class UpdateInfo {
    /**
     * getData() returns null when the reply had no data object or the empty constructor was used,
     * so check it before reading fields.
     */
    private Data data;

    public UpdateInfo() {
    }

    public UpdateInfo(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String versionName;
        private String detailZH;
        private String detailEN;
        private String detailZHTW;

        public Data() {
        }

        public Data(String versionName, String detailZH, String detailEN, String detailZHTW) {
            this.versionName = versionName;
            this.detailZH = detailZH;
            this.detailEN = detailEN;
            this.detailZHTW = detailZHTW;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getDetailZH() {
            return detailZH;
        }

        public String getDetailEN() {
            return detailEN;
        }

        public String getDetailZHTW() {
            return detailZHTW;
        }
    }
}
