/*
 * Formats an amount in cents as rand text, grouping whole rands in threes with spaces. For 123456,
 * the whole part "1234" is walked from the right as 4, 3, 2, space, 1, then reversed to "1 234",
 * giving "R 1 234.56".
 */
package za.co.elrora.androidutils;

public class CurrencyFormatter {

    public static String formatRand(int cents) {
        String rands = String.valueOf(cents / 100);
        StringBuilder formatted = new StringBuilder();
        char[] digits = rands.toCharArray();

        int formattedPlaces = 0;
        for (int i = (digits.length - 1); i >= 0; --i) {
            if ((formattedPlaces != 0) && (formattedPlaces % 3 == 0)) {
                formatted.append(" ");
            }

            formatted.append(digits[i]);
            ++formattedPlaces;
        }

        formatted.reverse();

        int remainder = cents % 100;
        String formattedWithCents = String.format("R %s.%02d", formatted.toString(), remainder);

        return formattedWithCents;
    }
}
