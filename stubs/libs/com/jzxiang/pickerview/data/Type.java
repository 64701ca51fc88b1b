// Stand-in for TimePickerDialog (com.jzxiang.pickerview.data.Type): which fields the picker shows.
// The app only uses ALL (year, month, day, hour and minute).
package com.jzxiang.pickerview.data;

public enum Type {
    ALL
}
