// Stand-in for the licensed browser component (JxBrowser), used only to compile against.
// It holds just the members the launcher calls; no licence key is ever accepted.
package com.teamdev.jxbrowser.engine;

/** Options of a new engine. */
public final class EngineOptions {
    private final RenderingMode renderingMode;
    private final String licenseKey;

    private EngineOptions(RenderingMode renderingMode, String licenseKey) {
        this.renderingMode = renderingMode;
        this.licenseKey = licenseKey;
    }

    public RenderingMode renderingMode() {
        return renderingMode;
    }

    public String licenseKey() {
        return licenseKey;
    }

    public static Builder newBuilder(RenderingMode renderingMode) {
        return new Builder(renderingMode);
    }

    public static final class Builder {
        private final RenderingMode renderingMode;
        private String licenseKey;

        private Builder(RenderingMode renderingMode) {
            this.renderingMode = renderingMode;
        }

        public Builder licenseKey(String licenseKey) {
            this.licenseKey = licenseKey;
            return this;
        }

        public EngineOptions build() {
            return new EngineOptions(renderingMode, licenseKey);
        }
    }
}
