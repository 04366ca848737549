/*
 * Binds each community to a row showing its overview image, logo, name and a pair of star icons.
 * Exactly one star is visible, depending on whether the community's _id is in the stored user's
 * isMarked list. Tapping a star swaps the icons, adds or removes the _id, saves the profile
 * through LocalSharedPreferenceHelper and shows a snackbar; later binds read that saved user.
 * Tapping the row fetches the full community with Api.getCommunity, places it in
 * DataStorage.passedIntentData and navigates to the detail screen.
 */
package nl.lorrovan.controller.communities

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.lorrovan.R
import nl.lorrovan.api.Api
import nl.lorrovan.helper.DataStorage
import nl.lorrovan.helper.LocalSharedPreferenceHelper
import nl.lorrovan.helper.navController
import nl.lorrovan.model.Community
import nl.alverex.api.Router
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.SUCCESS
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage
import nl.alverex.wemalibrary.showSnackbar

class CommunityAdapter(var community: List<Community>, var callback: CommunityScreen)
    : RecyclerView.Adapter<CommunityAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(globalContext).inflate(R.layout.community_screen_item, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * The row count comes from DataStorage.communities, not from the community list passed in, so
     * that list must hold at least as many items or indexing by position fails.
     */
    override fun getItemCount(): Int {
        return DataStorage.communities.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val communityItem = community[position]

        // Scans isMarked for this _id; any match, even a repeated one, shows the row as marked.
        val checkIfMarked = LocalSharedPreferenceHelper.user!!.isMarked.filter { it == communityItem._id }.firstOrNull()
        if (checkIfMarked != null) {
            holder.itemView.findViewById<ImageView>(R.id.star_checked).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.star_unchecked).visibility = View.GONE
        } else {
            // Recycled views may still show the star of a marked community
            holder.itemView.findViewById<ImageView>(R.id.star_checked).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.star_unchecked).visibility = View.VISIBLE
        }

        // Images load only when present; otherwise the row shows the layout's own drawables, not
        // the previous community's image and logo.
        if (communityItem.overview_image.stringarray.isNotEmpty()) {
            // Only the first entry of each stringarray is shown; any further images are ignored.
            holder.itemView.findViewById<ImageView>(R.id.image).loadImage(Router.getMediaUrl(communityItem.overview_image.stringarray[0]))
        } else holder.itemView.findViewById<ImageView>(R.id.image).loadImage(R.drawable.launch)

        if (communityItem.logo.stringarray.isNotEmpty()) {
            holder.itemView.findViewById<ImageView>(R.id.logo).loadImage(Router.getMediaUrl(communityItem.logo.stringarray[0]))
        } else holder.itemView.findViewById<ImageView>(R.id.logo).loadImage(R.drawable.app_icon)

        holder.itemView.findViewById<TextView>(R.id.title).text = communityItem.name.string

        // Listeners are set again on every bind, so a recycled row's stars act on the community
        // bound now and not on an earlier one.
        holder.itemView.findViewById<ImageView>(R.id.star_unchecked).setOnClickListener {
            holder.itemView.findViewById<ImageView>(R.id.star_unchecked).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.star_checked).visibility = View.VISIBLE

            // The in-memory user is changed first and then saved, so the next bind of this row
            // sees the new mark.
            val user = LocalSharedPreferenceHelper.user!!
            user.isMarked.add(communityItem._id)
            LocalSharedPreferenceHelper.saveProfile(user)

            showSnackbar(communityItem.name.string + " succesvol toegevoegd aan lijst van interesses!", SUCCESS)
        }

        holder.itemView.findViewById<ImageView>(R.id.star_checked).setOnClickListener {
            holder.itemView.findViewById<ImageView>(R.id.star_checked).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.star_unchecked).visibility = View.VISIBLE

            val user = LocalSharedPreferenceHelper.user!!
            user.isMarked.remove(communityItem._id)
            LocalSharedPreferenceHelper.saveProfile(user)

            showSnackbar(communityItem.name.string + " succesvol verwijderd van lijst van interesses!", SUCCESS)
        }

        // The detail screen opens only after the reply arrives, and the community reaches it
        // through DataStorage.passedIntentData rather than navigation arguments, so that field
        // must be set before navigate.
        holder.itemView.setOnClickListener {
            DialogHelper.showProgressDialog()

            Api.getCommunity(communityItem._id) {
                DialogHelper.hideProgressDialog()

                DataStorage.passedIntentData = it

                // navController is nullable; when it is null, the fetched community is stored but
                // no screen opens.
                navController?.navigate(R.id.action_communityScreen2_to_communityDetail)
            }
        }
    }

}
