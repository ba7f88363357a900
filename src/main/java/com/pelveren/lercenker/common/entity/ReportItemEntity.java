/*
 * Carries a named value of any type for a report row; with no equals or hashCode override, two
 * instances are equal only when they are the same object.
 */
package com.pelveren.lercenker.common.entity;

public class ReportItemEntity {

    private String iTemName;
    private Object iTemValue;

    public ReportItemEntity(String iTemName, Object iTemValue) {
        this.iTemName = iTemName;
        this.iTemValue = iTemValue;
    }

    public String getITemName() {
        return iTemName;
    }

    public Object getITemValue() {
        return iTemValue;
    }

    public void setITemName(String iTemName) {
        this.iTemName = iTemName;
    }

    public void setITemValue(Object iTemValue) {
        this.iTemValue = iTemValue;
    }

    @Override
    public String toString() {
        // Only the name is quoted; the value prints through its own toString, or as null.
        return "ReportItemEntity{" +
                "iTemName='" + iTemName + '\'' +
                ", iTemValue=" + iTemValue +
                '}';
    }
}
