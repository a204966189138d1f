// Stand-in for the Batch push SDK, which is not served here: the configuration the app builds from
// its API key.
package com.batch.android;

public class Config {

    final String apiKey;

    public Config(String apiKey) {
        this.apiKey = apiKey;
    }
}
