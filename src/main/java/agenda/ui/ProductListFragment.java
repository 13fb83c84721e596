/*
 * Lists an exhibitor's products, one row per Producto, with a centred message when the list is
 * empty. The exhibitor comes from newInstance and is saved in onSaveInstanceState, so a recreated
 * fragment reads it back before building the adapter. ProductAdapter binds each row through a
 * holder that caches its views. It picks Spanish or English text from Config.idioma, loads logos
 * through ImageLoader and starts each description collapsed. Tapping a row locks the drawer and
 * expands that description.
 */
package agenda.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.MainActivity;
import es.rentador.congresoaecc.R;
import es.rentador.congresoaecc.model.Expositor;
import es.rentador.congresoaecc.model.Producto;

import images.ImageLoader;

import java.util.List;

public class ProductListFragment extends ListFragment {
	/**
	 * Set by newInstance or restored from saved state; onActivityCreated needs it non-null to read
	 * its product list.
	 */
	private Expositor expositor;
	/**
	 * Created in onActivityCreated before the adapter, which uses it for row logos.
	 */
	ImageLoader imageLoader;
	
	public static ProductListFragment newInstance(Expositor expositor) {
		ProductListFragment productListFragment = new ProductListFragment();
		productListFragment.expositor = expositor;
		return productListFragment;
	}
		
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		// Rebuilt by the system (rotation, process restore): the exhibitor comes from the saved state.
		if (savedInstanceState != null) expositor = (Expositor) savedInstanceState.getSerializable("expositor");
		//Lazy loader for the logos
		imageLoader = new ImageLoader(getActivity());
	
		// The adapter is backed by the exhibitor's own Productos list, not a copy made here.
		ProductAdapter productAdapter = new ProductAdapter(getActivity(), R.layout.row_producto, expositor.Productos);
		
        //The custom empty view
        TextView emptyText = new TextView(getActivity());
        emptyText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        emptyText.setTextColor(getResources().getColor(R.color.Principal));
        emptyText.setText(getString(R.string.noHayDatos));
        emptyText.setVisibility(View.GONE);
 
        ((ViewGroup)getListView().getParent()).addView(emptyText);
        getListView().setEmptyView(emptyText);		
		
		setListAdapter(productAdapter);
		
		// The expanded state lives only in the row view; getView collapses the description again
		// the next time that row is bound.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				((MainActivity)getActivity()).lockDrawer();				
				
				TextView descriptionView = (TextView)view.findViewById(R.id.lblProductoDescripcion);
				if (descriptionView.getVisibility() == View.GONE) {
					descriptionView.setVisibility(View.VISIBLE);
				}
			}
		});		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putString("test", "test");
	    outState.putSerializable("expositor", expositor);
	}

	class ProductAdapter extends ArrayAdapter<Producto> {
		private List<Producto> products;
		private Context context;
			
		/**
		 * textViewResourceId goes to the superclass, but getView inflates row_producto itself.
		 */
		public ProductAdapter(Context context, int textViewResourceId, List<Producto> productos) {
			super(context, textViewResourceId, productos);
			this.products = productos;
			this.context = context;
		}
		
		/**
		 * Stored as the row's tag; each getter runs findViewById on first use only and then
		 * returns the cached view for every later bind of that recycled row.
		 */
		class ProductViewHolder {
			View rowView;
			TextView descriptionView = null;
			TextView brandView = null;
			ImageView logoView = null;
			LinearLayout newLayout = null;
			LinearLayout ecoLayout = null;
			TextView textoWebView = null;
			
			ProductViewHolder(View rowView) {
				this.rowView = rowView;
			}
			
			ImageView getLogoView() {
				if (logoView == null) {
					logoView = (ImageView)rowView.findViewById(R.id.imgProductoLogo);
				}
				
				return logoView;
			}
			
			TextView getDescriptionView() {
				if (descriptionView == null) {
					descriptionView = (TextView)rowView.findViewById(R.id.lblProductoDescripcion);
				}
				
				return descriptionView;
			}
			
			TextView getBrandView() {
				if (brandView == null) {
					brandView = (TextView)rowView.findViewById(R.id.lblProductoMarca);
				}
				
				return brandView;
			}
			
			TextView getTextoWebView() {
				if (textoWebView == null) {
					textoWebView = (TextView)rowView.findViewById(R.id.lblProductoTextoWeb);
				}
				
				return textoWebView;
			}
						
			LinearLayout getEcoLayout() {
				if (ecoLayout == null) {
					ecoLayout = (LinearLayout)rowView.findViewById(R.id.llProductoEcologico);
				}
				
				return ecoLayout;
			}
			
			LinearLayout getNewLayout() {
				if (newLayout == null) {
					newLayout = (LinearLayout)rowView.findViewById(R.id.llProductoNuevo);
				}
				
				return newLayout;
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			ProductViewHolder viewHolder;
			Producto producto = products.get(position);
			
			// A new row gets a fresh holder as its tag; a recycled row reuses the holder stored
			// earlier.
			if(rowView == null) {
				LayoutInflater layoutInflater = getActivity().getLayoutInflater();
				rowView = layoutInflater.inflate(R.layout.row_producto, parent, false);
				viewHolder = new ProductViewHolder(rowView);
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ProductViewHolder)rowView.getTag();
			}
			
			String descripcion = producto.Descripcion;
			String textoWeb = producto.TextoWeb;
			// The English fields replace the default text only when the language is exactly en.
			if(Config.idioma.equals("en")){
				descripcion = producto.DescripcionEn;
				textoWeb = producto.TextoWebEn;
			}
			viewHolder.getDescriptionView().setText(descripcion);
			// A reused row shows its new product's description folded until tapped.
			viewHolder.getDescriptionView().setVisibility(View.GONE);
			viewHolder.getBrandView().setText(producto.Marca.toString());
			// The web text is parsed as HTML, so its markup shows as styled text.
			viewHolder.getTextoWebView().setText(Html.fromHtml(textoWeb));
			
			// The logo URL is built from the product id. Rows without a logo get the Config
			// placeholder icon, which also replaces any image left in a recycled row.
			if(producto.TieneLogo){
				String urlImg = "https://services.example/events/DameLogoProducto/APP_ID/" + Integer.toString(producto.IdProducto);
				imageLoader.displayImage(urlImg, viewHolder.getLogoView());
			}else{
				viewHolder.getLogoView().setImageResource(Config.ID_ICONO_NO_IMAGE);
			}
			
			//Nuevo o ecologico?
			if(producto.EsNuevo){
				// Each badge is set in both branches so a recycled row never keeps the previous
				// product's badge.
				viewHolder.getNewLayout().setVisibility(View.VISIBLE);
			}else{
				viewHolder.getNewLayout().setVisibility(View.GONE);
			}
			
			if(producto.EsEcologico){
				viewHolder.getEcoLayout().setVisibility(View.VISIBLE);
			}else{
				viewHolder.getEcoLayout().setVisibility(View.GONE);
			}
			
			return rowView;
		}
	}
}
