/*
 * Turns a response body into a String by copying its whole stream into memory and decoding it as
 * UTF-8, whatever type is asked for. It turns any object into a request body from its
 * String.valueOf text.
 */
package org.ixvilin.android.service.converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * Reads and writes request and response bodies as plain UTF-8 strings.
 */
public class StringConverter implements Converter {

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        try {
            InputStream in = body.in();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                // Closed in finally, so the stream is released even when a read fails; a failing
                // close is wrapped like a failing read.
                in.close();
            }
        } catch (IOException e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        return new TypedString(String.valueOf(object));
    }
}
