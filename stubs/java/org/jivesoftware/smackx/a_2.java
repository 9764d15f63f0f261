/*
 * Stand-in for the obfuscated smackx class org.jivesoftware.smackx.a of the modified Smack 3.x fork
 * the app was written against (named a_2 in the code, beside the package smackx.a): a data form
 * (3.2.1's Form, to which it hands on). a(var) = getField, whose f() = getValues.
 */
package org.jivesoftware.smackx;

import org.jivesoftware.smackx.packet.d;

import java.util.Iterator;

public class a_2 {

    private final Form form;

    public a_2(d dataForm) {
        form = new Form(dataForm.getDataForm());
    }

    public Form getForm() {
        return form;
    }

    /** The field with the given variable name, or null. */
    public Field a(String variable) {
        FormField field = form.getField(variable);
        return field == null ? null : new Field(field);
    }

    public static class Field {

        private final FormField field;

        Field(FormField field) {
            this.field = field;
        }

        public FormField getFormField() {
            return field;
        }

        public Iterator<String> f() {
            return field.getValues();
        }
    }
}
