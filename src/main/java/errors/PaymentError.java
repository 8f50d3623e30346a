package errors;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The error a payment flow ends with: a message, and whether the user cancelled.
 */
public class PaymentError implements Parcelable {
    private final boolean cancelled;
    private final String message;

    private PaymentError(boolean cancelled, String message) {
        this.cancelled = cancelled;
        this.message = message;
    }

    public static PaymentError cancelled() {
        // A cancellation carries no message, so getMessage returns null.
        return new PaymentError(true, null);
    }

    public static PaymentError withMessage(String message) {
        return new PaymentError(false, message);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel: the flag as an int first, then the message.
        // Swapping either side breaks unparcelling.
        dest.writeInt(cancelled ? 1 : 0);
        dest.writeString(message);
    }

    public static final Creator<PaymentError> CREATOR = new Creator<PaymentError>() {
        @Override
        public PaymentError createFromParcel(Parcel source) {
            return new PaymentError(source.readInt() != 0, source.readString());
        }

        @Override
        public PaymentError[] newArray(int size) {
            return new PaymentError[size];
        }
    };
}
