// Stand-in for the protobuf-lite runtime bundled with the IM SDK: the base of the generated
// messages and builders; unknown fields are skipped.
package com.google.protobuf.jpush;

public abstract class GeneratedMessageLite extends AbstractMessageLite {

    protected GeneratedMessageLite() {
    }

    protected GeneratedMessageLite(Builder builder) {
    }

    protected Object writeReplace() {
        return this;
    }

    public abstract static class Builder extends AbstractMessageLite.Builder {
        /** Skips an unknown field; false when the tag ends a group. */
        protected boolean parseUnknownField(CodedInputStream input, ExtensionRegistryLite extensionRegistry, int tag) {
            return input.skipField(tag);
        }
    }
}
