/*
 * Turns a coefficient into an amount through a fixed table for 1 to 3 and a linear rule for every
 * other value.
 */
package com.milelor.keyon.util;

public class AmountCalculator {

    public static int calculate(int coefficient){

        int amount = 0;

        switch (coefficient){
            case 1:
                amount = 7;
                break;
            case 2:
                amount = 12;
                break;
            case 3:
                amount = 15;
                break;
            default:
                // Zero and negatives fall here too and scale by four: 5 gives 20, 0 gives 0, -2
                // gives -8.
                amount = coefficient * 4;
                break;
        }

        return amount;
    }
}
