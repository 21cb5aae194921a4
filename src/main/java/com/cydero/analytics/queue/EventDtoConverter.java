/*
 * Converts EventDto values to and from MessagePack bytes for a queue Converter, using
 * MsgPackUtil's safe helpers so failures are logged, not thrown.
 */
package com.cydero.analytics.queue;

import com.cydero.analytics.model.EventDto;
import com.cydero.analytics.util.MsgPackUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EventDtoConverter implements Converter<EventDto> {

  @Override
  public void toStream(EventDto eventDto, @NotNull OutputStream outputStream) throws IOException {
    // If serialization fails, safeSerialize returns an empty array, so nothing is written to the
    // stream.
    outputStream.write(MsgPackUtil.safeSerialize(eventDto));
  }

  @Nullable
  @Override
  public EventDto from(InputStream inputStream) {
    // Returns null when the stream cannot be read as an EventDto.
    return MsgPackUtil.safeDeserialize(inputStream, EventDto.class);
  }
}
