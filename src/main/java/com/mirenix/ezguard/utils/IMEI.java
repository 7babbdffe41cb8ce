/*
 * Builds a random 15-digit string in IMEI form: two leading digits chosen from a fixed list,
 * twelve random digits, and a Luhn check digit at the end.
 */
package com.mirenix.ezguard.utils;

public class IMEI {
    public static String generateIMEINumber()
    {
        int[] imei = new int [] {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        String[] tacCodes = new String[] {
                "01",
                "10",
                "30",
                "33",
                "35",
                "44",
                "45",
                "49",
                "50",
                "51",
                "52",
                "53",
                "54",
                "86",
                "91",
                "98",
                "99"
        };
        // The index is a random value from 0 to 16, covering all 17 entries. The lookahead regex
        // splits the two-character code into single characters.
        String[] tac = tacCodes[Double.valueOf(Math.floor(Math.random() * 17)).intValue()].split("(?!^)");
        imei[0] = Integer.parseInt(tac[0]);
        imei[1] = Integer.parseInt(tac[1]);

        for(int i = 2; i < imei.length - 1; i++)
            imei[i] = Double.valueOf(Math.floor(Math.random() * 10)).intValue() % 10;

        // Luhn check digit
        int check = 0;
        // Luhn sum over the first 14 digits: digits at even positions are added as they are.
        // Digits at odd positions are doubled, and 9 is subtracted when the result is above 9. For
        // example, a 7 at position 1 gives 14, which becomes 5.
        for(int i = 0; i < imei.length - 1; i++)
            check += ((i + 0) % 2 == 0) ? imei[i] : ((imei[i] *2 > 9) ? imei[i] * 2 - 9 : imei[i] * 2);
        // The check digit brings the total to a multiple of 10. A sum of 67 gives (10 - 7) % 10 =
        // 3, and a sum of 70 gives 0.
        imei[imei.length - 1] = (10 - (check % 10)) % 10;

        return intArrayToStr(imei);
    }

    private static String intArrayToStr(int[] intAry)
    {
        if (intAry == null || intAry.length == 0)
            return "";

        StringBuilder imei = new StringBuilder(256);
        imei.append("").append(intAry[0]);
        for (int i = 1; i < intAry.length; i++)
            imei.append("").append(intAry[i]);

        return imei.toString();
    }
}
