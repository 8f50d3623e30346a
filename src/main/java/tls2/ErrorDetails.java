package tls2;

/**
 * The error that the ACS reported for a transaction: its number, the vendor's code and the details.
 */
public class ErrorDetails {
    private final String transactionId;
    private final String errorCode;
    private final String vendorCode;
    private final String errorDetails;

    public ErrorDetails(String transactionId, String errorCode, String vendorCode, String errorDetails) {
        // Values are kept as given, with no check or default, so any getter may return null.
        this.transactionId = transactionId;
        this.errorCode = errorCode;
        this.vendorCode = vendorCode;
        this.errorDetails = errorDetails;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getVendorCode() {
        return vendorCode;
    }

    public String getErrorDetails() {
        return errorDetails;
    }
}
