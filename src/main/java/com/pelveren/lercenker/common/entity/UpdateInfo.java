/*
 * Models an update response as an int status plus a nested DataBean of version details, with value
 * equality reaching into the nested bean. DataBean is a static nested class, so it is created and
 * filled on its own and then attached with setData. equals and hashCode on the outer type delegate
 * to DataBean's own overrides, which compare all eight of its fields, so two responses match only
 * when status and every detail field agree.
 */
package com.pelveren.lercenker.common.entity;

import java.util.Objects;

public class UpdateInfo {

    /**
     * Starts at 1 rather than 0, so an instance never given a status reports 1; data stays null
     * until setData is called.
     */
    private int status = 1;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        UpdateInfo that = (UpdateInfo) obj;
        // Objects.equals treats two null data beans as equal and a null against a non-null as
        // unequal.
        return status == that.status &&
                Objects.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, data);
    }

    @Override
    public String toString() {
        return "UpdateEntity{" +
                "status=" + status +
                ", data=" + data +
                '}';
    }

    public static class DataBean {

        private int versionId;
        private String appName;
        private int statusId;
        private String versionName;
        private String detailZH;
        private String detailEN;
        private String detailZHTW;
        /**
         * createTime is kept as a String with no parsing here, so its format is whatever the
         * source supplied.
         */
        private String createTime;

        public String getAppName() {
            return appName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getDetailEN() {
            return detailEN;
        }

        public String getDetailZH() {
            return detailZH;
        }

        public String getDetailZHTW() {
            return detailZHTW;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            DataBean dataBean = (DataBean) obj;
            // Ints are compared with == and strings with Objects.equals, so a null field matches
            // only null.
            return versionId == dataBean.versionId &&
                    statusId == dataBean.statusId &&
                    Objects.equals(appName, dataBean.appName) &&
                    Objects.equals(versionName, dataBean.versionName) &&
                    Objects.equals(detailZH, dataBean.detailZH) &&
                    Objects.equals(detailEN, dataBean.detailEN) &&
                    Objects.equals(detailZHTW, dataBean.detailZHTW) &&
                    Objects.equals(createTime, dataBean.createTime);
        }

        public int getStatusId() {
            return statusId;
        }

        public int getVersionId() {
            return versionId;
        }

        public String getVersionName() {
            return versionName;
        }

        @Override
        public int hashCode() {
            // Hashes the same eight fields that equals compares; the different order only changes
            // the code value, not its agreement with equals.
            return Objects.hash(versionId, appName, statusId, versionName, detailZH, detailEN, detailZHTW, createTime);
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDetailEN(String detailEN) {
            this.detailEN = detailEN;
        }

        public void setDetailZH(String detailZH) {
            this.detailZH = detailZH;
        }

        public void setDetailZHTW(String detailZHTW) {
            this.detailZHTW = detailZHTW;
        }

        public void setStatusId(int statusId) {
            this.statusId = statusId;
        }

        public void setVersionId(int versionId) {
            this.versionId = versionId;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        @Override
        public String toString() {
            // Lists every field; strings are single-quoted and ints are not.
            return "DataBean{" +
                    "versionId=" + versionId +
                    ", appName='" + appName + '\'' +
                    ", statusId=" + statusId +
                    ", versionName='" + versionName + '\'' +
                    ", detailZH='" + detailZH + '\'' +
                    ", detailEN='" + detailEN + '\'' +
                    ", detailZHTW='" + detailZHTW + '\'' +
                    ", createTime='" + createTime + '\'' +
                    '}';
        }
    }
}
