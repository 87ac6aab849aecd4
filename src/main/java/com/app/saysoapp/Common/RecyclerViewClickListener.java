/*
 * Callback that receives a clicked list item's view, its position and a Boolean touch flag.
 */
package com.app.saysoapp.Common;

import android.view.View;

public interface RecyclerViewClickListener {

    public void recyclerViewListClicked(View v, int position, Boolean istouch);
}
