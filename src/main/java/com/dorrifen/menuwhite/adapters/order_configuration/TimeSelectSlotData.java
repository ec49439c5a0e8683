/*
 * Built only through TimeSlotBuilder; the date and position stay fixed, while the selection flag
 * can change later through setIsSelected.
 */
package com.dorrifen.menuwhite.adapters.order_configuration;

import java.util.Date;

/**
 * One pickup time slot row: its date, its index among the slots and whether it is selected.
 */
class TimeSelectSlotData {

    final Date date;
    final int position;
    private boolean isSelected;

    /**
     * Private, so TimeSlotBuilder.build is the only way to create an instance.
     */
    private TimeSelectSlotData(TimeSlotBuilder builder) {
        this.date = builder.date;
        this.position = builder.position;
        this.isSelected = builder.isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Unset fields keep Java defaults: a null date, position 0 and not selected. Each setter
     * returns the builder so calls can be chained before build.
     */
    static class TimeSlotBuilder {
        private Date date;
        private int position;
        private boolean isSelected;

        public TimeSlotBuilder setDate(Date date) {
            this.date = date;
            return this;
        }

        public TimeSlotBuilder setPosition(int position) {
            this.position = position;
            return this;
        }

        public TimeSlotBuilder setSelected(boolean isSelected) {
            this.isSelected = isSelected;
            return this;
        }

        public TimeSelectSlotData build() {
            return new TimeSelectSlotData(this);
        }
    }
}
