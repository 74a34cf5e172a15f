package app.torch;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns ISO-8601 duration text into readable English.
 */
abstract public class PriceFormatter {

    /**
     * Groups: 1 sign, 2-5 years/months/weeks/days, 6 the whole "T..." time part, 7-9
     * hours/minutes/seconds, 10 fraction. Each amount may carry its own sign. Case-insensitive, so
     * "p1m" also matches. "M" before the T is months and after it is minutes.
     */
    private static final Pattern pattern = Pattern.compile(
            "([-+]?)" // 1: sign
                    + "P(?:([-+]?[0-9]+)Y)?" // 2: years
                    + "(?:([-+]?[0-9]+)M)?" // 3: months
                    + "(?:([-+]?[0-9]+)W)?" // 4: weeks
                    + "(?:([-+]?[0-9]+)D)?" // 5: days
                    + "(T(?:([-+]?[0-9]+)H)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)(?:[.,]([0-9]{0,9}))?S)?)?",
            Pattern.CASE_INSENSITIVE);

    /**
     * Parses duration text such as "P1M" or "P2W3D" into words such as "month" or
     * "2 weeks 3 days". A single unit with an amount of one is returned without the number.
     * The sign and fractional seconds are ignored.
     *
     * @param text duration text
     * @return the duration in words
     * @throws Exception if the text is not a duration or all of its amounts are zero
     */
    public static String parseDuration(CharSequence text) throws Exception {
        Objects.requireNonNull(text, "text");
        Matcher matcher = pattern.matcher(text);
        // A bare "T" with no time units matches the pattern, so it is rejected separately.
        if (!matcher.matches() || "T".equals(matcher.group(6))) {
            throw new Exception("Text cannot be parsed to a Duration: "
                    + text);
        }
        boolean negate = "-".equals(matcher.group(1));
        String yearsString = matcher.group(2);
        String monthsString = matcher.group(3);
        String weeksString = matcher.group(4);
        String daysString = matcher.group(5);
        String hoursString = matcher.group(7);
        String minutesString = matcher.group(8);
        String secondsString = matcher.group(9);
        String fractionString = matcher.group(10);
        // "P" alone also matches, with every group null.
        if (yearsString == null && monthsString == null && weeksString == null
                && daysString == null && hoursString == null
                && minutesString == null && secondsString == null) {
            throw new Exception("Text cannot be parsed to a Duration: "
                    + text);
        }

        // Units are joined in fixed order from largest to smallest. A null result means every
        // amount present was zero, as in "PT0S".
        final String result = appendUnit(appendUnit(appendUnit(appendUnit(
                appendUnit(appendUnit(appendUnit(null, yearsString, " years", " year"), monthsString, " months", " month"
                ),
                weeksString, " weeks", " week"), daysString, " days", " day"), hoursString,
                " hours", " hour"), minutesString, " minutes", " minute"), secondsString,
                " seconds", " second");
        if (result == null) {
            throw new Exception("Text cannot be parsed to a Duration: "
                    + text);
        }
        String[] parts = result.split("\\s+");
        // Only an exact two-token "1 unit" drops the number. "1 week 1 day" stays as it is.
        return parts.length == 2 && parts[0].equals("1") ? parts[1] : result;
    }

    /**
     * A null input means nothing has been written yet, so no leading space is added. An absent or
     * zero amount returns the input unchanged. Example: (null, "3", " days", " day") gives "3
     * days".
     */
    private static String appendUnit(String input, String value, String unitPlural,
                                     String unitSingular) {
        if (value == null) {
            return input;
        }
        long units = Long.parseLong(value);
        if (units == 0) {
            return input;
        }
        input = input == null ? "" : input + " ";
        return input + units + (units == 1 ? unitSingular : unitPlural);
    }
}
