/*
 * Holds the query parameters of a search request, fixed once built, and writes them into an
 * HttpRequestBuilder through update. SearchModule methods take the mutable Builder rather than a
 * built instance, so implementations call build themselves. Before building, they can read the
 * scroll time and verbose level through Builder getters. searchClsParams sets the realm and
 * repository from a class's Modeled annotation, and the model name plays no part in search.
 */
package co.mirivo.abaci.client.api;

import co.mirivo.abaci.client.http.HttpRequestBuilder;

public final class SearchParams implements RequestParams {

    private final String realm;
    private final String repository;
    private final Long scrollTimeInMillis;
    private final Boolean flattenAgg;
    private final Boolean showHeader;
    private final Verbose verbose;

    @Override
    public HttpRequestBuilder update(HttpRequestBuilder base) {
        // The showHeader field goes out under the key header, and Verbose.verb turns NONE into
        // null.
        return base.withParam("realm", realm)
                .withParam("repository", repository)
                .withParam("scrollTimeInMillis", scrollTimeInMillis)
                .withParam("flattenAgg", flattenAgg)
                .withParam("header", showHeader)
                .withParam("verbose", Verbose.verb(verbose));
    }

    /**
     * Reads only realm and repository; the annotation's name and value are not used for search.
     */
    static Builder searchClsParams(Class<?> cls) {
        Modeled ann = ParamUtil.modeled(cls);
        return searchParams().repository(ann.repository())
                .realm(ann.realm());
    }

    /**
     * Public entry for an empty Builder, because the Builder constructor is package-private.
     */
    public static Builder searchParams() {
        return new Builder();
    }

    /**
     * Stores each argument as given, with no checks.
     */
    public SearchParams(String realm, String repository, Long scrollTimeInMillis, Boolean flattenAgg,
            Boolean showHeader, Verbose verbose) {
        this.realm = realm;
        this.repository = repository;
        this.scrollTimeInMillis = scrollTimeInMillis;
        this.flattenAgg = flattenAgg;
        this.showHeader = showHeader;
        this.verbose = verbose;
    }

    /**
     * Mutable and reusable; each build copies the values set so far into a new SearchParams.
     */
    public static class Builder {
        private String realm;
        private String repository;
        private Long scrollTimeInMillis;
        private Boolean flattenAgg;
        private Boolean showHeader;
        private Verbose verbose;

        /**
         * This getter and getVerbose are the only Builder values readable without building.
         */
        public Long getScrollTimeInMillis() {
            return scrollTimeInMillis;
        }

        public Verbose getVerbose() {
            return verbose;
        }

        Builder() {}

        public Builder realm(String realm) {
            this.realm = realm;
            return this;
        }

        public Builder repository(String repository) {
            this.repository = repository;
            return this;
        }

        public Builder scrollTimeInMillis(Long scrollTimeInMillis) {
            this.scrollTimeInMillis = scrollTimeInMillis;
            return this;
        }

        public Builder flattenAgg(Boolean flattenAgg) {
            this.flattenAgg = flattenAgg;
            return this;
        }

        public Builder showHeader(Boolean showHeader) {
            this.showHeader = showHeader;
            return this;
        }

        public Builder verbose(Verbose verbose) {
            this.verbose = verbose;
            return this;
        }

        /**
         * Nulls pass through unchanged.
         */
        public SearchParams build() {
            return new SearchParams(realm, repository, scrollTimeInMillis, flattenAgg, showHeader, verbose);
        }

        @Override
        public String toString() {
            return "SearchParams.Builder(realm=" + realm + ", repository=" + repository + ", scrollTimeInMillis="
                    + scrollTimeInMillis + ", flattenAgg=" + flattenAgg + ", showHeader=" + showHeader + ", verbose="
                    + verbose + ")";
        }
    }

}
