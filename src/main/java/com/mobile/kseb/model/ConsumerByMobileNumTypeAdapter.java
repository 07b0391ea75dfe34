package com.mobile.kseb.model;

import com.google.a.r;

import java.io.IOException;
import java.lang.reflect.Type;

import optimized.json.runtime.AdapterSelection;
import optimized.json.runtime.FieldNameReader;
import optimized.json.runtime.FieldNameWriter;
import optimized.json.runtime.OptimizedTypeAdapter;

/**
 * Field indices are shared by nameSelector and fieldWriter. The same number must name the same
 * field in both, or values land in the wrong field.
 */
public final class ConsumerByMobileNumTypeAdapter extends r implements OptimizedTypeAdapter {
    private com.google.a.e gson;
    private FieldNameReader nameSelector;
    private FieldNameWriter fieldWriter;

    public ConsumerByMobileNumTypeAdapter(com.google.a.e gson, FieldNameReader nameSelector, FieldNameWriter fieldWriter) {
         this.gson = gson;
         this.nameSelector = nameSelector;
         this.fieldWriter = fieldWriter;
    }

    // field indices: 0 firstName, 1 mobileNumber, 2 regType, 3 consumerNumber, 4 isFoa, 5 emailId
    @Override
    public final Object a(com.google.a.d.a_2 reader) throws IOException {
        // A top-level NULL token yields a null object rather than an empty one.
        if (reader.f() == com.google.a.d.b_2.NULL) {
            reader.o();
            return null;
        }

        ConsumerByMobileNum consumer = new ConsumerByMobileNum();
        com.google.a.e gson = this.gson;
        FieldNameReader nameSelector = this.nameSelector;
        reader.c();
        while (reader.e()) {
            int fieldIndex = nameSelector.nextFieldIndex(reader);
            // hasValue is checked before the switch. Each case looks at the token again because a
            // string field may arrive as a BOOLEAN.
            boolean hasValue = reader.f() != com.google.a.d.b_2.NULL;

            switch (fieldIndex) {
                case 0:
                    if (hasValue) {
                        // A BOOLEAN token becomes "true" or "false" so string fields still accept
                        // it. continue skips the reader.k() below, since the value has already
                        // been read.
                        consumer.firstName = reader.f() != com.google.a.d.b_2.BOOLEAN ? reader.i() : Boolean.toString(reader.j());
                        continue;
                    }
                    // A null clears the field, and break reaches reader.k() below, which takes the
                    // null.
                    consumer.firstName = null;
                    break;
                case 1:
                    if (hasValue) {
                        consumer.mobileNumber = reader.f() != com.google.a.d.b_2.BOOLEAN ? reader.i() : Boolean.toString(reader.j());
                        continue;
                    }
                    consumer.mobileNumber = null;
                    break;
                case 2:
                    if (hasValue) {
                        consumer.regType = reader.f() != com.google.a.d.b_2.BOOLEAN ? reader.i() : Boolean.toString(reader.j());
                        continue;
                    }
                    consumer.regType = null;
                    break;
                case 3:
                    if (hasValue) {
                        consumer.consumerNumber = reader.f() != com.google.a.d.b_2.BOOLEAN ? reader.i() : Boolean.toString(reader.j());
                        continue;
                    }
                    consumer.consumerNumber = null;
                    break;
                case 4:
                    if (hasValue) {
                        // isFoa goes through the adapter looked up for Boolean, not through the
                        // string conversion used for the other fields.
                        consumer.isFoa = (Boolean) gson.a(Boolean.class).a(reader);
                        continue;
                    }
                    consumer.isFoa = null;
                    break;
                case 5:
                    if (hasValue) {
                        consumer.emailId = reader.f() != com.google.a.d.b_2.BOOLEAN ? reader.i() : Boolean.toString(reader.j());
                        continue;
                    }
                    consumer.emailId = null;
                    break;
                default:
                    // Unknown indices are not stored. reader.o() is called for their value, the
                    // same call used for a top-level null.
                    reader.o();
                    continue;
            }
            // consume the null value of a field set to null above
            reader.k();
        }
        // Fields absent from the input keep the no-arg constructor's defaults, which are all null.
        reader.d();
        return consumer;
    }

    @Override
    public final void a(com.google.a.d.c_2 writer, Object value) throws IOException {
        if(value == null) {
            writer.e();
        } else {
            ConsumerByMobileNum consumer = (ConsumerByMobileNum)value;
            com.google.a.e gson = this.gson;
            FieldNameWriter fieldWriter = this.fieldWriter;
            // Fields are written in ConsumerByMobileNum's declaration order (indices 3, 1, 0, 2,
            // 4, 5), not in index order.
            writer.c();
            // an object never equals one of its own fields, so every field is written, nulls too
            if((Object) consumer != consumer.consumerNumber) {
                fieldWriter.writeFieldName(writer, 3);
                writer.b(consumer.consumerNumber);
            }
            if((Object) consumer != consumer.mobileNumber) {
                fieldWriter.writeFieldName(writer, 1);
                writer.b(consumer.mobileNumber);
            }

            if((Object) consumer != consumer.firstName) {
                fieldWriter.writeFieldName(writer, 0);
                writer.b(consumer.firstName);
            }

            if((Object) consumer != consumer.regType) {
                fieldWriter.writeFieldName(writer, 2);
                writer.b(consumer.regType);
            }

            Boolean isFoa = consumer.isFoa;
            if((Object) consumer != isFoa) {

                fieldWriter.writeFieldName(writer, 4);
                Class runtimeType;
                if(isFoa != null) {
                    runtimeType = isFoa.getClass();
                } else {
                    // A null isFoa falls back to Boolean.class, so the adapter lookup never gets a
                    // null type.
                    runtimeType = Boolean.class;
                }

                r adapter = gson.a(com.google.a.c.a_2.a((Type)runtimeType));
                r declaredAdapter;
                if(Boolean.class != runtimeType && !AdapterSelection.isPreferred(adapter) && AdapterSelection.isPreferred(declaredAdapter = gson.a(Boolean.class))) {
                    adapter = declaredAdapter;
                }

                adapter.a(writer, isFoa);
            }

            if((Object) consumer != consumer.emailId) {
                fieldWriter.writeFieldName(writer, 5);
                writer.b(consumer.emailId);
            }

            writer.d();
        }
    }
}
