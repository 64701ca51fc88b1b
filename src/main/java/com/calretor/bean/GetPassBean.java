/*
 * The outer class has no members of its own; only the nested DataBean is used. DataBean holds a
 * temporary password's name, type, value, a time, and start and end times, all as Strings.
 */
package com.calretor.bean;

import java.io.Serializable;

/**
 * Temporary passwords; only the entry is used.
 */
public class GetPassBean {

    /**
     * Serializable lets a DataBean go into an Intent extra. Every field is a String, so no field
     * blocks serialization.
     */
    public static class DataBean implements Serializable {

        private String name;
        private String type;
        private String value;
        private String time;
        private String startTime;
        private String endTime;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }
}
