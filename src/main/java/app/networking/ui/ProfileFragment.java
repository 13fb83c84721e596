/*
 * Lets the signed-in user view and edit their networking profile: photo, logo, interest
 * description and interest area. onCreateView caches the views, and onActivityCreated wires the
 * listeners, loads the first stored profile and shows it. Picking an image starts the camera or
 * gallery, and onActivityResult puts the result in the image view and sets a change flag. Saving
 * compares those flags and the spinner position with what was shown and packs only the changes
 * into a ProfileUpdate. SaveProfileTask uploads them, updates the cached perfil row and closes the
 * screen on success.
 */
package app.networking.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.networking.Perfil;
import es.rentador.congresoaecc.model.networking.Valores;
import es.rentador.congresoaecc.networking.LoginActivity;

import java.util.List;

import agenda.ui.BaseActivity;
import agenda.ui.HttpUtils;
import agenda.ui.NetworkUtils;
import images.ImageLoader;
import data.DatabaseHelper;

public class ProfileFragment extends Fragment {

    private View rootView;

    private TextView nameView;
    private TextView companyView;
    private EditText interestsEdit;
    private TextView areasView;
    private TextView areasLabelView;
    private TextView changePasswordView;
    private TextView optOutView;
    private ImageView photoView;
    private ImageView logoView;
    private Button saveButton;

    /**
     * Spinner index of the stored SubSector found by showProfile. It stays 0 when the stored value
     * is absent or not in the list, so choosing index 0 never counts as a change.
     */
    private int areaPosition = 0;
    /**
     * Spinner position read when save is pressed and compared against areaPosition.
     */
    private int selectedArea = 0;

    /**
     * Set by onActivityResult and the interests TextWatcher, and read only when the save button is
     * pressed.
     */
    boolean photoChanged = false;
    boolean logoChanged = false;
    boolean interestsChanged = false;

    String imagePath;

    private DatabaseHelper database;

    private Spinner areasSpinner;

    /**
     * First stored profile, loaded in onActivityCreated; SaveProfileTask mutates and saves this
     * same object.
     */
    private Perfil perfil;

    /**
     * Image loader used by showProfile to fetch the photo and logo into their views.
     */
    ImageLoader imageUploader;

    /**
     * Carries only the edits to send: a null field means that part was not changed and is neither
     * uploaded nor written to the database.
     */
    class ProfileUpdate{
        public Bitmap photo;
        public Bitmap logo;
        public String interests;
        public String subSector;
    }

    /**
     * Runs the uploads off the UI thread and returns true if any request failed; a failure in one
     * part does not stop the others.
     */
    class SaveProfileTask extends AsyncTask<ProfileUpdate, Void, Boolean>
    {

        @Override
        protected Boolean doInBackground(ProfileUpdate... params) {
            HttpUtils httpUtils = new HttpUtils();
            String url;
            boolean err = false;

            // Photo, logo and text go out as separate requests, and a reply starting with "err" in
            // any letter case marks the whole save as failed.
            if (params[0].photo != null) {
                url = "https://profiles.example/APIC/SubeFotoUsuario?clave=YOUR_API_KEY" +
                        "&user=" + Uri.encode(Config.email) + "&password=" + Uri.encode(Config.password);
                if (httpUtils.uploadImage(url, params[0].photo, "imagen").toLowerCase().startsWith("err")) {
                    err = true;
                    params[0].photo = null; // not uploaded: the stored profile keeps its photo state
                }
            }

            if (params[0].logo != null) {
                url = "https://profiles.example/APIC/SubeLogoUsuario?clave=YOUR_API_KEY" +
                        "&user=" + Uri.encode(Config.email) + "&password=" + Uri.encode(Config.password);
                if (httpUtils.uploadImage(url, params[0].logo, "imagen").toLowerCase().startsWith("err")) {
                    err = true;
                    params[0].logo = null; // not uploaded: the stored profile keeps its logo state
                }
            }

            String subSector = (params[0].subSector == null ? "" : params[0].subSector);

            // Interests and area travel in one request, so editing either one resends both. The
            // subsector parameter is left off the URL when it is empty.
            if (params[0].interests != null || params[0].subSector != null) {

                String interests = (params[0].interests == null ? "" : params[0].interests);
                String areas = (subSector.equals("") ? "" : "&subsector=" + Uri.encode(subSector));


                url = "https://profiles.example/APIC/ActualizaInteresesPerfil?clave=YOUR_API_KEY" +
                        "&user=" + Uri.encode(Config.email) + "&password=" + Uri.encode(Config.password) + "&intereses=" + Uri.encode(interests) +
                        areas;

                if (HttpUtils.getJson(url).toLowerCase().startsWith("err"))
                    err = true;
            }

            // Actualizamos el perfil en la BD para reflejar la realidad actual
            if (!perfil.TieneFoto)
                perfil.TieneFoto = params[0].photo != null;
            // Like the photo flag just above, this only ever goes from false to true. A failed
            // upload nulled the bitmap, so a profile that had no image keeps reporting none.
            if (!perfil.TieneLogo)
                perfil.TieneLogo = params[0].logo != null;

            if (params[0].interests != null)
                perfil.DescripcionIntereses = params[0].interests;

            // An empty subsector leaves the stored value unchanged, while interests overwrite it
            // whenever they were sent; the row is saved whether or not a request failed.
            if (!subSector.equals(""))
                perfil.SubSector = subSector;

            database.save(perfil);

            return err;
        }

        @Override
        protected void onPostExecute(Boolean err) {
            // The screen may have been closed or recreated while saving.
            if (getActivity() == null)
                return;
            // On failure the screen stays open with the edits in place; on success the keyboard is
            // hidden and the fragment removes itself.
            if (err)
                Toast.makeText(getActivity(), R.string.error_actualizando, Toast.LENGTH_LONG).show();
            else {
                NetworkUtils.hideKeyboard(getActivity());
                getActivity().getSupportFragmentManager().beginTransaction().remove(ProfileFragment.this).commit();
            }
        }
    }


    /**
     * Displays a dialog prompting the user to choose between getting the image from the camera or from
     * the gallery.
     *
     * @param requestCode The request code which identifies the component which asked the value.
     */
    private void showImageSourceDialog(final int requestCode) {
        // One requestCode becomes two here: the camera keeps it and the gallery adds 2. So the
        // photo uses 0 or 2 and the logo uses 1 or 3, matching the cases in onActivityResult.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.selecciona_imagen);

        builder.setPositiveButton(R.string.desde_camara, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, requestCode);
            }
        });

        builder.setNegativeButton(R.string.desde_galeria, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent galeryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // +2 distingue en onActivityResult la galería de la cámara
                startActivityForResult(galeryIntent, requestCode + 2);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Fills the views from a profile. Images are fetched by profile id at Config.SIZE_IMAGENES, or
     * replaced by placeholder drawables when the flags say there is none.
     */
    public void showProfile(Perfil mPerfil){
        nameView.setText(mPerfil.Nombre);
        companyView.setText(mPerfil.Empresa);
        interestsEdit.setText(mPerfil.DescripcionIntereses);
        // The TextWatcher is already attached when this runs, so the setText above sets
        // interestsChanged; clearing it here keeps a freshly loaded profile from counting as
        // edited.
        interestsChanged = false;
        if (mPerfil.TieneFoto) {
            String url = "https://profiles.example/APIC/DameFotoUsuario?clave=YOUR_API_KEY" +
                    "&id=" + Integer.toString(mPerfil.IdPerfil) + "&lado=" + Config.SIZE_IMAGENES;

            imageUploader.displayImage(url, photoView, true);

        } else {
            photoView.setImageResource(R.drawable.ic_foto);
        }

        if (mPerfil.TieneLogo) {
            String url = "https://profiles.example/APIC/DameLogoUsuario?clave=YOUR_API_KEY" +
                    "&id=" + Integer.toString(mPerfil.IdPerfil) + "&lado=" + Config.SIZE_IMAGENES;

            imageUploader.displayImage(url, logoView, true);
        } else {
            logoView.setImageResource(R.drawable.ic_logo);
        }
        areasLabelView.setVisibility(View.GONE);
        String subSector = mPerfil.SubSector;

        // A second adapter over the same R.array.areas_perfil as the spinner, used only to find
        // the stored value's index; getPosition gives -1 when the value is not there.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.areas_perfil, android.R.layout.simple_spinner_item);

        if (subSector != null) {

            int idx = spinnerAdapter.getPosition(subSector);

            areasSpinner.setSelection(idx);

            if (idx != -1)
                areaPosition = idx;
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // informamos a que tiene opciones
        setHasOptionsMenu(true);

        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageUploader = new ImageLoader(getActivity());

        database = new DatabaseHelper(getActivity());

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedArea = areasSpinner.getSelectedItemPosition();

                // If no flag is set and the spinner is on index 0 or still on the loaded area,
                // there is nothing to send and the screen just closes without a request.
                if ((!interestsChanged) && (!logoChanged) && (!photoChanged) && (selectedArea == 0 || selectedArea == areaPosition) ) {
                    NetworkUtils.hideKeyboard(getActivity());
                    getActivity().getSupportFragmentManager().beginTransaction().remove(ProfileFragment.this).commit();
                    return;
                }


                ProfileUpdate pu = new ProfileUpdate();

                // The cast holds because onActivityResult puts a Bitmap into the view with
                // setImageBitmap before setting the flag.
                if (photoChanged)
                    pu.photo = ((BitmapDrawable) photoView.getDrawable()).getBitmap();

                if (logoChanged)
                    pu.logo = ((BitmapDrawable) logoView.getDrawable()).getBitmap();

                selectedArea = areasSpinner.getSelectedItemPosition();

                // Spinner indexes double as indexes into Valores.LISTA_VALORES_AREAS_INTERES_ESP,
                // so that list has to stay in step with R.array.areas_perfil. When only the text
                // changed and the spinner sits on index 0, entry 0 of that list is still sent as
                // the subsector.
                if ((selectedArea!=0 && selectedArea != areaPosition ) || interestsChanged)
                {
                    pu.subSector = selectedArea == -1 ? "" : Valores.LISTA_VALORES_AREAS_INTERES_ESP.get(selectedArea);
                    pu.interests = interestsEdit.getText().toString();
                }

                // From Honeycomb on, plain execute runs AsyncTasks one at a time; the thread pool
                // lets this save run alongside other tasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new SaveProfileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pu);
                else
                    new SaveProfileTask().execute(pu);

            }
        });

        // Actualizar flag interestsChanged si cambió
        interestsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on any edit, even typing the original text back in, so the flag means
                // "touched" rather than "different".
                interestsChanged = true;
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 identifies the personal photo; 1 below identifies the logo.
                showImageSourceDialog(0);
            }
        });

        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceDialog(1);
            }
        });

        changePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://accounts.example/2019/en/Account/ChangePassword"));
                    startActivity(browserIntent);
                }
                catch (Exception e){
                    // sin navegador disponible: se ignora
                }
            }
        });

        optOutView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               try {
                   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://accounts.example/2019/en/myprofile/requestoptout"));
                   startActivity(browserIntent);
               }
               catch (Exception e){
                   // sin navegador disponible: se ignora
               }
           }
       });

        database = new DatabaseHelper(getActivity());

        // The helper is opened before the profile query; it replaces the one created earlier in
        // this method.
        database.open();
        List<Perfil> listaPerfiles = database.query(Perfil.class, "", "");
        // Without a stored profile there is nothing to edit, so the fragment removes itself and
        // sends the user to log in, skipping the adapter and analytics setup below.
        if (listaPerfiles.size() == 0) {
            Toast.makeText(getActivity(), getString(R.string.error_carga_perfil), Toast.LENGTH_LONG).show();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }

        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.areas_perfil, android.R.layout.simple_spinner_item);

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The adapter must be on the spinner before showProfile, which selects the stored area by
        // index.
        areasSpinner.setAdapter(spinnerAdapter);

        perfil = listaPerfiles.get(0);
        showProfile(listaPerfiles.get(0));

        // Obtenemos el analytics Firebase.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Conferencia");
        // The event's item name is the profile id as text.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, Integer.toString(perfil.IdPerfil));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "acceso");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Manejo de imagen recogida
        switch (requestCode) {
            case 0: // imagen desde cámara destinada a la foto personal
            case 1: // imagen desde cámara destinada al logo
                if (resultCode == Activity.RESULT_OK) {
                    // ACTION_IMAGE_CAPTURE without an output URI returns a small bitmap under the
                    // "data" extra, which is shown as is.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");

                    if (requestCode == 0) {
                        photoView.setImageBitmap(photo);
                        photoChanged = true;
                    }
                    else {
                        logoView.setImageBitmap(photo);
                        logoChanged = true;
                    }
                }
                break;
            case 2: // imagen desde galería destinada a la foto personal
            case 3: // imagen desde galería destinada al logo
                // A gallery pick is resolved to a file path through the MediaStore DATA column and
                // decoded from that file.
                if(resultCode == Activity.RESULT_OK && data!=null){

                    Cursor cursor = null;
                    try {
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        // Get the cursor
                        cursor = getActivity().getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        // Move to first row
                        cursor.moveToFirst();

                        // The column index is looked up by name on the row the cursor was moved
                        // to.
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        // Kept in imagePath, which only this method reads, to decode the picked
                        // file.
                        imagePath = cursor.getString(columnIndex);
                        cursor.close();

                        if (requestCode == 2) {
                            photoView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                            photoChanged = true;
                        }
                        else {
                            logoView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                            logoChanged = true;
                        }
                    } catch (Exception e) {
                        if (cursor != null)
                            cursor.close();
                        Toast.makeText(getActivity(), R.string.error_obteniendo_imagen, Toast.LENGTH_LONG).show();
                    }


                }
                break;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // cuando se crea el fragment (al mostrar esta opcion) remplazamos y realizamos las acciones necesarias para modificar el menu
        menu.clear();
        // ponemos el menu en modo navegacion de titulo
        ((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // definimos que muestre el titulo del action bar
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Definimos el titulo
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.opcion_perfil));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Generamos la vista
        rootView = inflater.inflate(R.layout.fragment_perfil, container, false);

        // Cached here because onActivityCreated, which runs after onCreateView, attaches listeners
        // to these views and showProfile fills them.
        nameView = (TextView) rootView.findViewById(R.id.lblPerfilNombre);
        companyView = (TextView) rootView.findViewById(R.id.lblPerfilEmpresa);
        interestsEdit = (EditText) rootView.findViewById(R.id.txtPerfilIntereses);
        areasView = (TextView) rootView.findViewById(R.id.txtPerfilAreasInteres);
        areasLabelView = (TextView) rootView.findViewById(R.id.lblPerfilRotuloAreasInteres);
        photoView = (ImageView)rootView.findViewById(R.id.imgPerfilFoto);
        logoView = (ImageView) rootView.findViewById(R.id.imgPerfilLogo);
        saveButton = (Button) rootView.findViewById(R.id.btnPerfilGuardar);
        changePasswordView = (TextView)rootView.findViewById(R.id.lblPerfilModificaPAssword);
        optOutView = (TextView)rootView.findViewById(R.id.lblPerfilDardeBaja);
        areasSpinner = (Spinner) rootView.findViewById(R.id.spPerfilAreasInteres);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("test", "test");
    }

}
