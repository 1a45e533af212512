package com.slmyldz.random;

import java.util.Random;

/**
 * Stand-in for the Randoms class of the AndroidRandom library (com.slmyldz.random), which no
 * registry serves: the random draws of the random-pick tools.
 */
public class Randoms {

    private static final Random RANDOM = new Random();

    /**
     * A whole number from min to max, both included. A max below min (an empty list gives 0 and
     * -1) throws IllegalArgumentException.
     */
    public static int Integer(int min, int max) {
        return RANDOM.nextInt(max - min + 1) + min;
    }
}
