package com.fennevik.model.utils;

/**
 * State shared between screens.
 */
public class Config {

    /**
     * 2 while a site waits for a model element to be picked on the model tab, 1 otherwise.
     */
    public static int status;

    /**
     * The floor of the model last loaded, taken as the floor id of a picked element.
     */
    public static String floorName;

    /**
     * 1: tapping a contact calls it.
     */
    public static int mode = 1;
}
