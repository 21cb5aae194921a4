/*
 * Retrofit converter that encodes request bodies and decodes response bodies as MessagePack
 * through MsgPackUtil, so the REST interface can declare plain model types.
 */
package com.cydero.analytics.api;

import com.cydero.analytics.util.MsgPackUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class MsgPackConverter implements Converter {

    @Override
    @Nullable
    public Object fromBody(@NotNull TypedInput body, Type type) throws ConversionException {

        try {
            final InputStream in = body.in();
            // The target type comes from the declared return or callback type; an IOException
            // while reading is wrapped in the ConversionException that Retrofit's Converter
            // contract expects.
            return MsgPackUtil.safeDeserialize(in, type);
        } catch (IOException e) {
            throw new ConversionException(e);
        }
    }

    @Override
    @NotNull
    public TypedOutput toBody(Object object) {
        return new MsgPackTypedOutput(MsgPackUtil.safeSerialize(object));
    }
}
