/*
 * Gson adapter that reads ISO 8601 timestamp strings into microseconds since the epoch; writing
 * emits nothing.
 */
package com.renrivik.http.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.renrivik.util.time.ISO8601Utils;

import java.io.IOException;

public class ISO8601WithMicroSecondsDateAdapter extends TypeAdapter<Long> {

    /**
     * Splits at the dot and, with a zero-width lookahead, just before a '+', '-' or 'Z' that has
     * no 'T' after it, so date hyphens are skipped. For example, "2015-01-02T03:04:05.123Z" splits
     * into "2015-01-02T03:04:05", "123" and "Z".
     */
    private static final String DOT_AND_PLUS_REGEX = "\\.|(?=[+\\-Z][^T]*$)";
    private static final int MILLIS_TO_MICROS_CONVERSION = 1000;

    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        //Serialisation to micros is unsupported.
    }

    @Override
    public Long read(JsonReader in) throws IOException {
        String timeString = in.nextString();

        String basicTimeString;
        long micros = 0;
        if (timeString.contains(".")) {
            // A fractional input needs a '+', '-' or 'Z' offset after the fraction so the split
            // yields three parts.
            String[] splitTime = timeString.split(DOT_AND_PLUS_REGEX);
            basicTimeString = splitTime[0] + splitTime[2];
            // Right-pads the fraction to six digits, so "123" becomes "123000" microseconds.
            String rightPaddedMicros = String.format("%-6s", splitTime[1]).replace(' ', '0');
            micros = Long.parseLong(rightPaddedMicros);
        } else {
            basicTimeString = timeString;
        }

        long millisEpoch = ISO8601Utils.parse(basicTimeString).getTime();
        // The parsed string has no fraction, so this gives whole-second millis times 1000 plus the
        // fractional micros.
        return millisEpoch * MILLIS_TO_MICROS_CONVERSION + micros;
    }
}
