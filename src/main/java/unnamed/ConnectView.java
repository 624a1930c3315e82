package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The radar screen of the sending phone as ConnectPresenter drives it.
 */
public interface ConnectView {
    Context getContext();

    AppCompatActivity getActivity();

    void showDevice(DeviceDiscoveryThread.FoundDevice device);

    void onSendConfirmed();

    void openSendAsServer();
}
