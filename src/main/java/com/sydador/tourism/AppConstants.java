/*
 * Holds three shared string constants naming a page color, circuit and stop.
 */
package com.sydador.tourism;

public class AppConstants {

    public static final String PAGE_COLOR = "pageColor";

    public static final String CIRCUIT = "circuit";

    public static final String STOP = "stop";

}
