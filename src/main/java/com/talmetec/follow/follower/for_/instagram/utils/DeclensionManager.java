/*
 * Builds a count-plus-word string, choosing one of three word forms according to the number.
 */
package com.talmetec.follow.follower.for_.instagram.utils;

import com.talmetec.follow.follower.for_.instagram.UILApplication;

import java.util.Locale;

public class DeclensionManager {

    public DeclensionManager() {
    }

    public static String declension(int number, String res1, String res2, String res3) {

        int realCount = number;
        String out;

        Locale currentLocale = UILApplication.context.getResources().getConfiguration().locale;

        Locale locale = new Locale("en");

        // Locale.equals compares language, country and variant, so only a bare "en" locale takes
        // this branch; en_US and any other locale use the three-form rule below. Here 0 and 1 take
        // res1 and every other number takes res2.
        if (currentLocale.equals(locale)) {
            out = number == 0 || number == 1 ? number + " " + res1 : number + " " + res2;
        } else {
            // The number is reduced to its last two digits, then to its last digit when above 20.
            // Examples: 112 becomes 12 and gives res3; 104 becomes 4 and gives res2; 21 becomes 1
            // and gives res1. Zero and negative numbers fall to the default. realCount keeps the
            // unreduced value for the output.
            if (number > 100) {
                number = number % 100;
            }
            if (number > 20) {
                number = number % 10;
            }

            switch (number) {
                case 1:
                    out = realCount + " " + res1;
                    break;
                case 2:
                    out = realCount + " " + res2;
                    break;
                case 3:
                    out = realCount + " " + res2;
                    break;
                case 4:
                    out = realCount + " " + res2;
                    break;
                default:
                    out = realCount + " " + res3;
                    break;
            }
        }
        return out;
    }

}
