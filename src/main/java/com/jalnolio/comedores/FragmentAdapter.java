/*
 * Feeds a view pager eight pages, seven for the weekdays and a final one. getItem picks the
 * fragment type by position: position 6 gets FragmentTwitter, 7 gets FragmentContacto and all
 * others get MyFragment, each built from the matching text in contenidos. Constructors that take
 * dias copy it over the default texts from index 0 up, then set index 6 to a fixed message.
 */
package com.jalnolio.comedores;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;

public class FragmentAdapter extends FragmentPagerAdapter {
    private String[] titles = {"Lunes","Martes", "Miércoles","Jueves","Viernes", "Sábado", "Domingo","Instalaciones"};
    private String[] contenidos = {"Sin datos","Sin datos", "Sin datos","Sin datos","Sin datos", "Sin datos", "Sin datos *Sin datos","Sin datos * Sin datos"};


    public FragmentAdapter () {
        super(null);
    }
    
    public FragmentAdapter(android.support.v4.app.FragmentManager fm) {
    	super(fm);
      }

	public FragmentAdapter(FragmentManager fm, String[] dias) {
		super(fm);
		// dias may have at most eight entries; whatever it puts at index 6 is replaced right
		// after.
		for(int i=0;i<dias.length;i++){
    		contenidos[i] = dias[i];
    	}
		// length - 2 is index 6, the Sunday page shown by FragmentTwitter.
		contenidos[contenidos.length -2] = "El servicio de comedores no está abierto los domingos, pero a cambio te mostramos lo que se habla en tuiter sobre los comedores de la ugr:";

	}
	
	  public FragmentAdapter(FragmentManager fm, String[] dias, String[] diasSemana) {
			super(fm);
			for(int i=0;i<dias.length;i++){
	    		contenidos[i] = dias[i];
	    	}
			contenidos[contenidos.length -2] = "El servicio de comedores no está abierto los domingos, pero a cambio te mostramos lo que se habla en tuiter sobre los comedores de la ugr:";
			
			// Titles are replaced only when diasSemana fits; a longer array leaves all default
			// titles.
			if( diasSemana.length <= titles.length){
				for(int i=0;i<diasSemana.length;i++){
		    		titles[i] = diasSemana[i];
		    	}			
			}
		}

    @Override
    public CharSequence getPageTitle(int position) {
      return titles[position];
    }
    
    
    
    @Override
    public Fragment getItem(int position) {
    	
    	SherlockFragment fragment;
    	
    	switch(position){
    	case 6:
    		fragment = FragmentTwitter.newInstance(contenidos[position]); 
    		break;
    	case 7:
    		fragment = FragmentContacto.newInstance(contenidos[position]);
    		break;
    	default:
    		fragment = MyFragment.newInstance(contenidos[position]);
    	}
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count follows titles, so eight pages, matching positions 0 to 7 in getItem.
        return titles.length;
    }
}
