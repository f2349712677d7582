/*
 * Holds the query parameters of a data request, fixed once built, and writes them into an
 * HttpRequestBuilder through update. Instances come from the mutable Builder. dataParams gives an
 * empty Builder for callers. classParams fills the model, realm and repository from a class's
 * Modeled annotation. paramsFor also adds the parent and timestamp taken from an entity.
 * DataModule reads the public model field as a separate argument, and update never sends it as a
 * query parameter.
 */
package co.mirivo.abaci.client.api;

import co.mirivo.abaci.client.http.HttpRequestBuilder;
import co.mirivo.abaci.client.util.CommonUtil;

public final class DataParams implements RequestParams {

    /**
     * Public because DataModule passes it as the model argument; update does not add it to the
     * request.
     */
    public final String model;
    private final String realm;
    private final String repository;
    private final String schemaVersion;
    private final String parent;
    /**
     * Typed as Object and handed to withParam as it is, so any value CommonUtil.timestamp returns
     * is accepted.
     */
    private final Object timestamp;
    private final Boolean replaceGeos;
    private final Boolean replaceVars;
    private final Boolean validateRefs;
    /**
     * Sent in the form CommonUtil.nullOrLower gives it, not as the enum name.
     */
    private final SaveStrategy strategy;
    private final Verbose verbose;
    private final Boolean isAttachment;

    /**
     * Several query keys differ from the field names: replaceGeos goes out as replace_geo,
     * replaceVars as replace_var, validateRefs as validate and isAttachment as is_attachment.
     * Verbose goes through Verbose.verb, so NONE is passed as null.
     */
    @Override
    public HttpRequestBuilder update(HttpRequestBuilder builder) {
        return builder.withParam("realm", realm)
                .withParam("repository", repository)
                .withParam("schemaVersion", schemaVersion)
                .withParam("parent", parent)
                .withParam("timestamp", timestamp)
                .withParam("replace_geo", replaceGeos)
                .withParam("replace_var", replaceVars)
                .withParam("validate", validateRefs)
                .withParam("strategy", CommonUtil.nullOrLower(strategy))
                .withParam("verbose", Verbose.verb(verbose))
                .withParam("is_attachment", isAttachment);
    }

    /**
     * Starts from the class defaults and adds the entity's own parent and timestamp. A null obj
     * throws a NullPointerException at getClass, and the class must carry Modeled.
     */
    static Builder paramsFor(Object obj) {
        return classParams(obj.getClass())
                .parent(CommonUtil.parent(obj))
                .timestamp(CommonUtil.timestamp(obj));
    }

    /**
     * Realm and repository are copied from the annotation as they are, so an unset member gives
     * its empty-string default. Only the model name falls back to the simple class name.
     */
    static Builder classParams(Class<?> cls) {
        Modeled modeled = ParamUtil.modeled(cls);
        return dataParams().repository(modeled.repository())
                .realm(modeled.realm())
                .model(ParamUtil.modelName(modeled, cls));
    }

    /**
     * Every field of the new Builder starts as null. The Builder constructor is package-private,
     * so callers outside the package start here.
     */
    public static Builder dataParams() {
        return new Builder();
    }

    /**
     * Stores each argument as given, with no checks; nulls are allowed for every field.
     */
    public DataParams(String model, String realm, String repository, String schemaVersion, String parent,
            Object timestamp, Boolean replaceGeos, Boolean replaceVars, Boolean validateRefs, SaveStrategy strategy,
            Verbose verbose, Boolean isAttachment) {
        this.model = model;
        this.realm = realm;
        this.repository = repository;
        this.schemaVersion = schemaVersion;
        this.parent = parent;
        this.timestamp = timestamp;
        this.replaceGeos = replaceGeos;
        this.replaceVars = replaceVars;
        this.validateRefs = validateRefs;
        this.strategy = strategy;
        this.verbose = verbose;
        this.isAttachment = isAttachment;
    }

    /**
     * Mutable and reusable. Each build copies the current values, so later setter calls do not
     * change a DataParams already built.
     */
    public static class Builder {
        private String model;
        private String realm;
        private String repository;
        private String schemaVersion;
        private String parent;
        private Object timestamp;
        private Boolean replaceGeos;
        private Boolean replaceVars;
        private Boolean validateRefs;
        private SaveStrategy strategy;
        private Verbose verbose;
        private Boolean isAttachment;

        Builder() {}

        public Builder model(String model) {
            this.model = model;
            return this;
        }

        public Builder realm(String realm) {
            this.realm = realm;
            return this;
        }

        public Builder repository(String repository) {
            this.repository = repository;
            return this;
        }

        public Builder schemaVersion(String schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder parent(String parent) {
            this.parent = parent;
            return this;
        }

        public Builder timestamp(Object timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder replaceGeos(Boolean replaceGeos) {
            this.replaceGeos = replaceGeos;
            return this;
        }

        public Builder replaceVars(Boolean replaceVars) {
            this.replaceVars = replaceVars;
            return this;
        }

        public Builder validateRefs(Boolean validateRefs) {
            this.validateRefs = validateRefs;
            return this;
        }

        public Builder strategy(SaveStrategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder verbose(Verbose verbose) {
            this.verbose = verbose;
            return this;
        }

        public Builder isAttachment(Boolean isAttachment) {
            this.isAttachment = isAttachment;
            return this;
        }

        /**
         * Makes a new DataParams on every call, from the values set so far.
         */
        public DataParams build() {
            return new DataParams(model, realm, repository, schemaVersion, parent, timestamp, replaceGeos, replaceVars,
                    validateRefs, strategy, verbose, isAttachment);
        }

        @Override
        public String toString() {
            return "DataParams.Builder(model=" + model + ", realm=" + realm + ", repository=" + repository
                    + ", schemaVersion=" + schemaVersion + ", parent=" + parent + ", timestamp=" + timestamp
                    + ", replaceGeos=" + replaceGeos + ", replaceVars=" + replaceVars + ", validateRefs=" + validateRefs
                    + ", strategy=" + strategy + ", verbose=" + verbose + ", isAttachment=" + isAttachment + ")";
        }
    }
}
