/*
 * Collects numeric response codes as int constants, each named after its value.
 */
package com.brarelix.novel.presenter;

/**
 * The constants are compile-time ints, so they can serve as switch case labels. Two labels in one
 * switch cannot share a value.
 */
public class ErrorCode {
    public static final int ERROR_CODE_10014 = 10014;
    public static final int ERROR_CODE_2011 = 2011;
    public static final int ERROR_CODE_10015 = 10015;
    public static final int ERROR_CODE_10016 = 10016;
    public static final int ERROR_CODE_10017 = 10017;
    public static final int ERROR_CODE_1024 = 1024;
    /**
     * Equal to ERROR_CODE_10017, so a switch cannot use both as case labels, and either name
     * matches the same code.
     */
    public static final int ERROR_CODE_10017_ALT = 10017;

    public static final int ERROR_CODE_431 = 431;
    public static final int ERROR_CODE_432 = 432;
    public static final int ERROR_CODE_433 = 433;
    public static final int ERROR_CODE_434 = 434;
    public static final int ERROR_CODE_435 = 435;
    public static final int ERROR_CODE_437 = 437;
    public static final int ERROR_CODE_438 = 438;
    public static final int ERROR_CODE_439 = 439;
    public static final int ERROR_CODE_440 = 440;
    public static final int ERROR_CODE_441 = 441;
    public static final int ERROR_CODE_442 = 442;
    public static final int ERROR_CODE_443 = 443;
    public static final int ERROR_CODE_436 = 436;
    public static final int ERROR_CODE_2012 = 2012;

    public static final int ERROR_CODE_9 = 9;
    public static final int ERROR_CODE_502 = 502;
    public static final int ERROR_CODE_1006 = 1006;

    public static final int ERROR_CODE_10103 = 10103;
    public static final int ERROR_CODE_9999 = 9999;
    public static final int ERROR_CODE_1002 = 1002;

    public static final int ERROR_CODE_1233 = 1233;

    public static final int ERROR_CODE_2010 = 2010;

    public static final int ERROR_CODE_1234 = 1234;

    public static final int ERROR_CODE_401 = 401;

    public static final int ERROR_CODE_1100 = 1100;

    public static final int ERROR_CODE_414 = 414;

    public static final int ERROR_CODE_1101 = 1101;

    public static final int ERROR_CODE_415 = 415;

    public static final int ERROR_CODE_422 = 422;

    public static final int ERROR_CODE_423 = 423;

    public static final int ERROR_CODE_333 = 333;

    public static final int ERROR_CODE_424 = 424;
    public static final int ERROR_CODE_425 = 425;
    public static final int ERROR_CODE_426 = 426;
    public static final int ERROR_CODE_427 = 427;
    public static final int ERROR_CODE_428 = 428;

    /**
     * Equal to ERROR_CODE_435, so the same switch-label limit applies.
     */
    public static final int ERROR_CODE_435_ALT = 435;

    /**
     * Equal to ERROR_CODE_436, so only one of the two can label a case in a switch.
     */
    public static final int ERROR_CODE_436_ALT = 436;

    /**
     * Equal to ERROR_CODE_437, so only one of the two can label a case in a switch.
     */
    public static final int ERROR_CODE_437_ALT = 437;

    public static final int ERROR_CODE_1007 = 1007;
    public static final int ERROR_CODE_1008 = 1008;

    public static final int ERROR_CODE_1020 = 1020;

    public static final int ERROR_CODE_2000 = 2000;

    public static final int ERROR_CODE_2001 = 2001;

    public static final int ERROR_CODE_2005 = 2005;

    public static final int ERROR_CODE_1009 = 1009;

    public static final int ERROR_CODE_1010 = 1010;

    public static final int ERROR_CODE_1011 = 1011;

    public static final int ERROR_CODE_1012 = 1012;

}
