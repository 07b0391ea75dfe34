/*
 * Converts ConsumerByMobileNum to and from JSON by hand instead of by reflection. read walks the
 * object and asks nameSelector for a numeric index for each property name, then stores the value
 * in the matching field. write emits all six fields in a fixed order, and fieldWriter turns the
 * same indices back into names. The index scheme noted above read is what links the two. Gson is
 * used only to get the Boolean adapter for isFoa. A JSON null maps to a null object and back.
 */
package com.mobile.kseb.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import optimized.json.runtime.AdapterSelection;
import optimized.json.runtime.FieldNameReader;
import optimized.json.runtime.FieldNameWriter;
import optimized.json.runtime.OptimizedTypeAdapter;

/**
 * Raw TypeAdapter, so read returns Object and write casts its argument to ConsumerByMobileNum,
 * which throws ClassCastException for any other non-null type.
 */
public final class ConsumerByMobileNumTypeAdapter extends TypeAdapter implements OptimizedTypeAdapter {
    private Gson gson;
    private FieldNameReader nameSelector;
    private FieldNameWriter fieldWriter;

    public ConsumerByMobileNumTypeAdapter(Gson gson, FieldNameReader nameSelector, FieldNameWriter fieldWriter) {
         this.gson = gson;
         this.nameSelector = nameSelector;
         this.fieldWriter = fieldWriter;
    }

    // field indices: 0 firstName, 1 mobileNumber, 2 regType, 3 consumerNumber, 4 isFoa, 5 emailId
    @Override
    public final Object read(JsonReader reader) throws IOException {
        // A top-level JSON null yields null instead of an empty object.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        ConsumerByMobileNum consumer = new ConsumerByMobileNum();
        Gson gson = this.gson;
        FieldNameReader nameSelector = this.nameSelector;
        reader.beginObject();
        while (reader.hasNext()) {
            // Any index outside 0 to 5 falls to the default branch and its value is skipped.
            int fieldIndex = nameSelector.nextFieldIndex(reader);
            // Checked before the switch, so each case knows whether to read a value or clear the
            // field.
            boolean hasValue = reader.peek() != JsonToken.NULL;

            switch (fieldIndex) {
                case 0:
                    if (hasValue) {
                        // A BOOLEAN token becomes "true" or "false" so string fields still accept
                        // it. continue skips the reader.nextNull() below, since the value has already
                        // been read.
                        consumer.firstName = reader.peek() != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
                        continue;
                    }
                    // A null clears the field, and break reaches reader.nextNull() below, which takes the
                    // null.
                    consumer.firstName = null;
                    break;
                case 1:
                    if (hasValue) {
                        // Same pattern as firstName. A NUMBER token such as 9876 is returned by
                        // nextString as "9876", and a BOOLEAN token true becomes "true".
                        consumer.mobileNumber = reader.peek() != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
                        continue;
                    }
                    consumer.mobileNumber = null;
                    break;
                case 2:
                    if (hasValue) {
                        consumer.regType = reader.peek() != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
                        continue;
                    }
                    consumer.regType = null;
                    break;
                case 3:
                    if (hasValue) {
                        consumer.consumerNumber = reader.peek() != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
                        continue;
                    }
                    consumer.consumerNumber = null;
                    break;
                case 4:
                    if (hasValue) {
                        // Unlike the string fields, isFoa is decoded by Gson's Boolean adapter, so
                        // a plain boolean token such as true is stored as Boolean.TRUE.
                        consumer.isFoa = gson.getAdapter(Boolean.class).read(reader);
                        continue;
                    }
                    consumer.isFoa = null;
                    break;
                case 5:
                    if (hasValue) {
                        consumer.emailId = reader.peek() != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
                        continue;
                    }
                    consumer.emailId = null;
                    break;
                default:
                    // Unknown indices are not stored. reader.skipValue() is called for their value, the
                    // same call used for a top-level null.
                    reader.skipValue();
                    continue;
            }
            // consume the null value of a field set to null above
            reader.nextNull();
        }
        // Fields absent from the JSON keep the no-arg constructor's defaults, which are null for
        // all six.
        reader.endObject();
        return consumer;
    }

    @Override
    public final void write(JsonWriter writer, Object value) throws IOException {
        // A null object becomes a JSON null, mirroring the null check in read.
        if(value == null) {
            writer.nullValue();
        } else {
            ConsumerByMobileNum consumer = (ConsumerByMobileNum)value;
            Gson gson = this.gson;
            FieldNameWriter fieldWriter = this.fieldWriter;
            writer.beginObject();
            // The output order is consumerNumber, mobileNumber, firstName, regType, isFoa,
            // emailId, not the index order. A null String passed to writer.value is written as a
            // JSON null.
            fieldWriter.writeFieldName(writer, 3);
            writer.value(consumer.consumerNumber);
            fieldWriter.writeFieldName(writer, 1);
            writer.value(consumer.mobileNumber);

            fieldWriter.writeFieldName(writer, 0);
            writer.value(consumer.firstName);

            fieldWriter.writeFieldName(writer, 2);
            writer.value(consumer.regType);

            Boolean isFoa = consumer.isFoa;
            fieldWriter.writeFieldName(writer, 4);
            // Boolean is a final class, so getClass() on a non-null isFoa gives Boolean.class, the
            // same type the null branch picks.
            Class runtimeType;
            if(isFoa != null) {
                runtimeType = isFoa.getClass();
            } else {
                runtimeType = Boolean.class;
            }

            TypeAdapter adapter = gson.getAdapter(TypeToken.get(runtimeType));
            TypeAdapter declaredAdapter;
            // The Boolean adapter replaces the runtime-type adapter only when the types differ,
            // AdapterSelection does not prefer the runtime one, and it does prefer the Boolean
            // one.
            if(Boolean.class != runtimeType && !AdapterSelection.isPreferred(adapter) && AdapterSelection.isPreferred(declaredAdapter = gson.getAdapter(Boolean.class))) {
                adapter = declaredAdapter;
            }

            // A null isFoa is handed to the adapter as it is, and Gson's Boolean adapter writes it
            // as a JSON null.
            adapter.write(writer, isFoa);

            fieldWriter.writeFieldName(writer, 5);
            writer.value(consumer.emailId);

            writer.endObject();
        }
    }
}
