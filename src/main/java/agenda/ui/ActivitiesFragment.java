/*
 * Shows the activities of one exhibitor as a list, one row per entry of the exhibitor's
 * Actividades list. newInstance stores the exhibitor on a fresh fragment, onSaveInstanceState
 * writes it to the bundle, and onActivityCreated reads it back when the fragment is rebuilt before
 * it wires up an ActivityAdapter and an empty-state label. Each row picks Spanish or English text
 * from Config.idioma and loads its logo through the fragment's ImageLoader, so the loader has to
 * exist before the adapter is attached.
 */
package agenda.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.Actividad;
import es.rentador.congresoaecc.model.Expositor;

import java.util.List;

import images.ImageLoader;

public class ActivitiesFragment extends ListFragment {

    //region Attributes
    private Expositor speaker;
    ImageLoader imageLoader;

    //end region

    //region Static methods

    public static ActivitiesFragment newInstance(Expositor speaker)
    {
        // The exhibitor is kept in a plain field, not in fragment arguments, so after recreation
        // it comes back only through the "speaker" key written in onSaveInstanceState.
        ActivitiesFragment myFragment = new ActivitiesFragment();
        myFragment.speaker = speaker;
        return myFragment;
    }

    //endregion

    //region Estandar overriden methods
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rebuilt by the system (rotation, process restore): the exhibitor comes from the saved state.
        if (savedInstanceState != null) speaker = (Expositor) savedInstanceState.getSerializable("speaker");

        // Created before setListAdapter, so getView always finds the loader set when a row needs
        // its logo.
        imageLoader = new ImageLoader(getActivity());

        ActivityAdapter adapter;
        // speaker is set through newInstance or the saved state; its Actividades list backs the
        // adapter directly.
        adapter = new ActivityAdapter(getActivity(),R.layout.row_actividad,this.speaker.Actividades);

        // Built in code and started as GONE; the ListView turns it visible only while the adapter
        // has no rows.
        TextView emptyTextView = new TextView(getActivity());
        emptyTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        emptyTextView.setGravity(Gravity.CENTER);
        emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        emptyTextView.setTextColor(getResources().getColor(R.color.Principal));
        emptyTextView.setText(getString(R.string.noHayDatos));
        emptyTextView.setVisibility(View.GONE);

        ((ViewGroup)getListView().getParent()).addView(emptyTextView);
        getListView().setEmptyView(emptyTextView);
        setListAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("test", "test");
        // The key must match the one read in onActivityCreated; putSerializable requires Expositor
        // to be Serializable.
        outState.putSerializable("speaker", speaker);
    }
    //endregion

    //region Aux class
    class ActivityAdapter extends ArrayAdapter<Actividad> {

        //region Attributes
        private List<Actividad> activities;
        private Context context;
        //endregion

        //region Constructors
        public ActivityAdapter(Context context, int textViewResourceId,List<Actividad> activities) {
            // The superclass gets the same list, so the row count and the rows read by position in
            // getView come from the same entries.
            super(context, textViewResourceId, activities);
            this.activities = activities;
            this.context = context;
        }
        //endregion


        //region ViewHolder
        class ActivityViewHolder {

            //region Attributes
            View rootView;

            /**
             * Each child view is looked up on the first getter call and then cached, so a recycled
             * row runs findViewById at most once per child.
             */
            TextView descriptionView = null;
            TextView scheduleView = null;
            TextView titleView = null;
            ImageView logoView = null;
            //endregion

            //region Constructors
            ActivityViewHolder(View rootView) {
                this.rootView = rootView;
            }
            //endregion

            //region Getters
            ImageView getLogoView() {
                if (logoView == null) {
                    logoView = (ImageView) rootView.findViewById(R.id.imgActividadLogo);
                }
                return logoView;
            }

            TextView getDescriptionView() {
                if (descriptionView == null) {
                    descriptionView = (TextView) rootView.findViewById(R.id.lblActividadDescripcion);
                }
                return descriptionView;
            }

            TextView getScheduleView() {
                if (scheduleView == null) {
                    scheduleView = (TextView) rootView.findViewById(R.id.lblActividadHorario);
                }
                return scheduleView;
            }

            TextView getTitleView() {
                if (titleView == null) {
                    titleView = (TextView) rootView.findViewById(R.id.lblActividadTitulo);
                }
                return titleView;
            }
            //endregion
        }
        //endregion

        //region Overrided methods
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Actividad activity = this.activities.get(position);

            //region Crear la fila (igual a holder-pattern)
            ActivityViewHolder viewHolder;

            // A null convertView means no row can be recycled, so one is inflated and its holder
            // is stored in the tag. Otherwise the holder saved on the recycled view is reused.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.row_actividad,parent,false);
                viewHolder = new ActivityViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ActivityViewHolder) convertView.getTag();
            }

            String descripcion = activity.Descripcion;
            String titulo = activity.Titulo;

            // Only the exact code "en" switches to the English fields; any other language code
            // keeps the Spanish title and description.
            if (Config.idioma.equals("en"))
            {
                descripcion = activity.DescripcionEn;
                titulo = activity.TituloEn;
            }

        // The description is parsed as HTML, so its markup shows as styled text, while the title
        // below is set as plain text.
        viewHolder.getDescriptionView().setText(Html.fromHtml( descripcion));

            viewHolder.getTitleView().setText(titulo);

            // Horario is converted to its string form and passed through
            // NetworkUtils.formatSchedule before display.
            viewHolder.getScheduleView().setText(NetworkUtils.formatSchedule(  activity.Horario.toString()));

            //Download image
            if(activity.TieneImagen1)
            {
                // The logo URL ends with the activity id, for example IdActividad 42 gives a path
                // ending in "/42"; ImageLoader then fills the row's ImageView from it.
                String url = "https://services.example/events/DameLogoActividad/YOUR_APP_ID/" + Integer.toString(activity.IdActividad);
                imageLoader.displayImage(url,viewHolder.getLogoView());
            }
            else
            //Load default image
            {
                // The default icon is set explicitly because a recycled row may still show the
                // logo of the activity it held before.
                viewHolder.getLogoView().setImageResource(Config.ID_ICONO_NO_IMAGE);
            }
            //endregion

            return convertView;
        }
        //end region
    }
    //endregion
}
