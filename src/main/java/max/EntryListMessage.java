/*
 * Protocol-buffer lite message carrying a repeated field 1 of ListEntry values, with its parser,
 * serializer and builder. PARSER feeds the streaming constructor, which gathers entries and keeps
 * unrecognised fields as raw bytes. The Builder merges parsed or existing messages and hands out
 * immutable lists on build. Serialized size and initialisation state are memoised on first
 * computation.
 */
package max;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lite message holding a repeated list of entries in field 1.
 */
public final class EntryListMessage extends GeneratedMessageLite implements
    MessageLiteOrBuilder {
  public static Parser<EntryListMessage>
      PARSER = new AbstractParser<EntryListMessage>() {
    @Override
    public EntryListMessage parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new EntryListMessage(input, extensionRegistry);
    }
  };

  /**
   * Shared empty message; its list is set in the static block below because the no-argument
   * constructor leaves entries_ unset.
   */
  public static final EntryListMessage DEFAULT_INSTANCE = new EntryListMessage();

  /**
   * -1 means not yet checked, 0 uninitialised, 1 initialised.
   */
  public byte memoizedIsInitialized = -1;
  /**
   * -1 until getSerializedSize first runs.
   */
  public int memoizedSerializedSize = -1;
  public final ByteString unknownFields;
  public List<ListEntry> entries_;

  static {
    DEFAULT_INSTANCE.entries_ = Collections.emptyList();
  }

  public EntryListMessage(GeneratedMessageLite.Builder builder) {
    super(builder);
    this.unknownFields = builder.unknownFields;
  }

  @Override
  public void writeTo(CodedOutputStream output)
      throws IOException {
    // Computes and memoises sizes first, as each entry is written with a length prefix.
    getSerializedSize();
    for (int i = 0; i < entries_.size(); i++) {
      output.writeMessage(1, entries_.get(i));
    }
    // Unknown fields are written back verbatim so they survive a round trip.
    output.writeRawBytes(unknownFields);
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < entries_.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(1, entries_.get(i));
    }
    size += unknownFields.size();
    memoizedSerializedSize = size;
    return size;
  }

  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // The message is initialised only if every entry is; the first failing entry settles the
    // cached answer as 0.
    for (int i = 0; i < entries_.size(); i++) {
      if (!entries_.get(i).isInitialized()) {
        memoizedIsInitialized = 0;
        return false;
      }
    }
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public Builder newBuilderForType() { return new Builder(); }

  @Override
  public Builder toBuilder() {
    Builder builder = new Builder();
    builder.mergeFrom(this);
    return builder;
  }

  public EntryListMessage() {
    unknownFields = ByteString.EMPTY;
  }

  public EntryListMessage(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Bit 0x1 of mutable_bitField0_ records that entries_ was replaced by a private ArrayList, so
    // the shared empty list is never modified.
    entries_ = Collections.emptyList();
    int mutable_bitField0_ = 0;
    ByteString.Output unknownFieldsOutput =
        ByteString.newOutput();
    CodedOutputStream unknownFieldsCodedOutput =
        CodedOutputStream.newInstance(unknownFieldsOutput, 1);
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          // Tag 0 marks the end of the input.
          case 0:
            done = true;
            break;
          default: {
            // skipField copies the unknown field to the side stream and returns false on an
            // end-group tag, which ends the loop.
            if (!input.skipField(tag, unknownFieldsCodedOutput)) {
              done = true;
            }
            break;
          }
          // Tag 10 is field 1 with wire type 2: (1 << 3) | 2, a length-delimited nested ListEntry.
          case 10: {
            if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
              entries_ = new ArrayList<ListEntry>();
              mutable_bitField0_ |= 0x00000001;
            }
            entries_.add(
                input.readMessage(ListEntry.PARSER, extensionRegistry));
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partial message travels with the exception so callers can still merge what was read.
      e.unfinishedMessage = this;
      throw e;
    } catch (IOException e) {
      InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(
          e.getMessage());
      wrapped.unfinishedMessage = this;
      throw wrapped;
    } finally {
      if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
        entries_ = Collections.unmodifiableList(entries_);
      }
      // Unknown fields are kept even when parsing stops early.
      try {
        unknownFieldsCodedOutput.flush();
      } catch (IOException e) {
      } finally {
        this.unknownFields = unknownFieldsOutput.toByteString();
      }
    }
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<EntryListMessage, Builder> implements
      MessageLiteOrBuilder {
    /**
     * Bit 0x1 set means entries_ is a mutable list owned only by this builder.
     */
    public int bitField0_;

    public List<ListEntry> entries_ =
      Collections.emptyList();

    @Override
    public EntryListMessage build() {
      EntryListMessage result = buildPartial();
      // build rejects a message whose entries are not all initialised; buildPartial does not
      // check.
      if (!result.isInitialized()) {
        throw new UninitializedMessageException();
      }
      return result;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      parseAndMerge(input, extensionRegistry);
      return this;
    }

    @Override
    public Builder clone() {
      Builder builder = new Builder();
      builder.mergeFrom(buildPartial());
      return builder;
    }

    public EntryListMessage buildPartial() {
      EntryListMessage result = new EntryListMessage(this);
      // The list is frozen and handed to the result, and the bit is cleared so the next change
      // copies it instead of altering the built message.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        entries_ = Collections.unmodifiableList(entries_);
        bitField0_ = (bitField0_ & ~0x00000001);
      }
      result.entries_ = entries_;
      return result;
    }

    @Override
    public Builder mergeFrom(EntryListMessage other) {
      if (other == EntryListMessage.DEFAULT_INSTANCE) return this;
      if (!other.entries_.isEmpty()) {
        // An empty builder just shares the other message's unmodifiable list; the cleared bit
        // forces a copy before any later append.
        if (entries_.isEmpty()) {
          entries_ = other.entries_;
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          if (!((bitField0_ & 0x00000001) == 0x00000001)) {
            entries_ = new ArrayList<ListEntry>(entries_);
            bitField0_ |= 0x00000001;
          }
          entries_.addAll(other.entries_);
        }
      }
      unknownFields = unknownFields.concat(other.unknownFields);
      return this;
    }

    public Builder parseAndMerge(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      EntryListMessage parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (EntryListMessage) e.unfinishedMessage;
        throw e;
      } finally {
        // Whatever was parsed, even a partial message from a failed parse, is merged before the
        // exception propagates.
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
  }
}
