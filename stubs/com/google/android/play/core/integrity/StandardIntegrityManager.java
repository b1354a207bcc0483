// Stand-in for Play Integrity's StandardIntegrityManager and its request, provider and token types; behaves as
// IntegrityManagerFactory's settings say.
package com.google.android.play.core.integrity;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public final class StandardIntegrityManager {
    private final String packageName;

    StandardIntegrityManager(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Preparation here fails only when marked unavailable and never checks the project number;
     * Play's runs asynchronously and can fail for other reasons, such as an invalid cloud project
     * number.
     */
    public Task<StandardIntegrityTokenProvider> prepareIntegrityToken(PrepareIntegrityTokenRequest request) {
        if (!IntegrityManagerFactory.available) {
            return Task.forException(new StandardIntegrityException(
                    IntegrityManagerFactory.PLAY_SERVICES_NOT_FOUND, "Play services not found"));
        }
        return Task.forResult(tokenRequest -> {
            IntegrityManagerFactory.requestHashes.add(tokenRequest.requestHash);
            Integer failure;
            synchronized (IntegrityManagerFactory.failures) {
                failure = IntegrityManagerFactory.failures.poll();
            }
            if (failure != null) {
                return Task.forException(new StandardIntegrityException(failure, "Token request failed"));
            }
            // A made token: "standard.<base64url of the request hash>.<project>.<nonce>".
            String made = "standard."
                    + Base64.getUrlEncoder().withoutPadding()
                            .encodeToString(tokenRequest.requestHash.getBytes(StandardCharsets.UTF_8))
                    + "." + request.cloudProjectNumber + "." + UUID.randomUUID();
            // Play's real tokens are opaque and are read through Play's servers; here the token is
            // plain text a local server can take apart.
            return Task.forResult(new StandardIntegrityToken(
                    IntegrityManagerFactory.tokenSet ? IntegrityManagerFactory.token : made));
        });
    }

    public static final class PrepareIntegrityTokenRequest {
        final long cloudProjectNumber;

        private PrepareIntegrityTokenRequest(long cloudProjectNumber) {
            this.cloudProjectNumber = cloudProjectNumber;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private long cloudProjectNumber;

            public Builder setCloudProjectNumber(long value) {
                cloudProjectNumber = value;
                return this;
            }

            public PrepareIntegrityTokenRequest build() {
                return new PrepareIntegrityTokenRequest(cloudProjectNumber);
            }
        }
    }

    public interface StandardIntegrityTokenProvider {
        Task<StandardIntegrityToken> request(StandardIntegrityTokenRequest request);
    }

    public static final class StandardIntegrityTokenRequest {
        final String requestHash;

        private StandardIntegrityTokenRequest(String requestHash) {
            this.requestHash = requestHash;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private String requestHash;

            public Builder setRequestHash(String value) {
                requestHash = value;
                return this;
            }

            public StandardIntegrityTokenRequest build() {
                return new StandardIntegrityTokenRequest(requestHash);
            }
        }
    }

    public static final class StandardIntegrityToken {
        private final String token;

        StandardIntegrityToken(String token) {
            this.token = token;
        }

        public String token() {
            return token;
        }
    }
}
