/*
 * Maps contact phone types to integer codes and offers a lookup from a code back to its constant.
 */
package com.renvifen.core.social.contacts;

public enum PhoneContactType {

//    0 = TYPE_CUSTOM;
//    1 = TYPE_HOME;
//    2 = TYPE_MOBILE;
//    3 = TYPE_WORK;
//    4 = TYPE_FAX_WORK;
//    5 = TYPE_FAX_HOME;
//    6 = TYPE_PAGER;
//    7 = TYPE_OTHER;
//    8 = TYPE_CALLBACK;
//    9 = TYPE_CAR;
//    10 = TYPE_COMPANY_MAIN;
//    11 = TYPE_ISDN;
//    12 = TYPE_MAIN;
//    13 = TYPE_OTHER_FAX;
//    14 = TYPE_RADIO;
//    16 = TYPE_TTY_TDD;
//    17 = TYPE_WORK_MOBILE;
//    18 = TYPE_WORK_PAGER;
//    19 = TYPE_ASSISTANT;
//    20 = TYPE_MMS;

    ASSISTANT(19),

    CALLBACK(8),

    CAR(9),

    COMPANY_MAIN(10),

    FAX_HOME(5),

    FAX_WORK(4),

    HOME(1),

    ISDN(11),

    MAIN(12),

    MMS(20),

    MOBILE(2),

    OTHER(7),

    OTHER_FAX(13),

    PAGER(6),

    RADIO(14),

    TELEX(15),

    TTY_TDD(16),

    WORK(3),

    WORK_MOBILE(17),

    WORK_PAGER(18);

    /**
     * Fixed per constant at declaration.
     */
    private int value;

    private PhoneContactType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans values() in order. A code with no constant, such as 0 or 99, falls back to OTHER, the
     * same result as 7, so those codes do not round-trip.
     */
    public static PhoneContactType fromValue(int value) {

        for (PhoneContactType t : PhoneContactType.values()) {
            if (t.getValue() == value)
                return t;
        }

        return OTHER;
    }


}
