/*
 * Shows the attendee's accreditation: a contact name, a locator code and a QR image, all read from
 * the app's private SharedPreferences. onCreateView binds the three views, and onActivityCreated,
 * which runs after it, fills them. When no code is stored, Config flags and connectivity decide
 * what happens next: the user is sent to LoginActivity, a dialog to link an accreditation opens,
 * or a toast says internet is needed.
 */
package agenda.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.networking.LoginActivity;
import images.ImageLoader;

public class AccreditationFragment extends Fragment {

    ImageView qrImage;
    ImageLoader qrLoader;
    TextView nameLabel;
    TextView locatorLabel;

    /**
     * Removes this fragment from the host activity; the link dialog's cancel path calls it so the
     * screen does not stay open with empty labels.
     */
    void closeFragment(){
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        final SharedPreferences prefs = getActivity().getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE);
        final String accreditationCode = prefs.getString("RentadorCode", "");
        final String contactName = prefs.getString("NombreContacto", "");

        // trim makes a code of only spaces count as missing here.
        if (accreditationCode.trim().equals("")) {
            // With networking on, only a profile id of 0 sends the user to log in; any other id
            // falls through, and the screen shows whatever is stored.
            if(Config.TIENE_NETWORKING){
                if(Config.ID_PERFIL_NETWORKING == 0){
                    Toast.makeText(getActivity(), getString(R.string.need_login), Toast.LENGTH_LONG).show();
                    // The fragment is removed before LoginActivity starts, and the return skips
                    // the label and QR steps below.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
            }else if (NetworkUtils.isNetworkAvailable(getActivity())) {
                AccreditationLinkDialog dialog = new AccreditationLinkDialog(getActivity(), accreditationCode);
                dialog.setTitle(getString(R.string.asociar_acreditacion));
                dialog.setAcceptListener(new AccreditationLinkDialog.AcceptListener() {
                    @Override
                    public void onAccept() {
                        // Preferences are read again at accept time instead of reusing the
                        // captured values, which were empty when the dialog opened, so anything
                        // stored while it was open is shown.
                        String temporalAccreditationCode = prefs.getString("RentadorCode", "");
                        String temporalContactName = prefs.getString("NombreContacto", "");
                        nameLabel.setText(temporalContactName);
                        locatorLabel.setText(temporalAccreditationCode);
                        String temporalQR = prefs.getString("QR", "");
                        if (!temporalQR.equals("")) {
                            qrLoader = new ImageLoader(getActivity());
                            qrLoader.displayImage(temporalQR, qrImage);
                        }
                    }
                });
                dialog.setCancelListener(new AccreditationLinkDialog.CancelListener() {
                    @Override
                    public void onCancel() {
                        closeFragment();
                    }
                });
                dialog.show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.internet_requerido), Toast.LENGTH_LONG).show();
            }
        }

        // This is also reached after the dialog was shown; there the code is empty, so the labels
        // stay blank until onAccept fills them.
        if (!accreditationCode.equals("")) {
            nameLabel.setText(contactName);
            locatorLabel.setText(accreditationCode);
        }
        // The QR is loaded independently of the code check, so a stored QR shows even when the
        // code is empty.
        String qrData = prefs.getString("QR", "");
        if (!qrData.equals("")) {
            qrLoader = new ImageLoader(getActivity());
            qrLoader.displayImage(qrData, qrImage);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other fragments; the casts below require the host to be
        // MainActivity.
        menu.clear();
        ((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.opcion_acreditacion));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_acreditacion, null);

        qrImage = (ImageView) view.findViewById(R.id.imgAcreditacionQR);
        // Clears any click listener on the QR image.
        qrImage.setOnClickListener(null);
        nameLabel = (TextView) view.findViewById(R.id.lblAcreditacionNombre);
        locatorLabel = (TextView) view.findViewById(R.id.lblAcreditacionLocalizador);

        return view;
    }
}
