// Stand-in for Amazon IAP v1's GetUserIdResponse.
package com.amazon.inapp.purchasing;

/**
 * Unlike the real response, this one carries no user id.
 */
public class GetUserIdResponse {
    public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

    private final String requestId;
    private final GetUserIdRequestStatus status;

    public GetUserIdResponse(String requestId, GetUserIdRequestStatus status) {
        this.requestId = requestId;
        this.status = status;
    }

    public String getRequestId() { return requestId; }

    public GetUserIdRequestStatus getUserIdRequestStatus() { return status; }
}
