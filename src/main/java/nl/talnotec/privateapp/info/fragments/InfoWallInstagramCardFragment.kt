/*
 * Shows a card with a swipeable pager of posts and three count labels, all filled from a database
 * value listener. onCreateView builds the view holder and pager adapter, and loadUI wires up the
 * pager, indicator, page transformer and follow button. onStart attaches the listener, which on
 * every change rebuilds the adapter's post list and updates the labels. onStop detaches it and
 * clears the query so the next onStart attaches a new one. The fragment is also the pager's page
 * transformer, and it logs a view event whenever a different page settles into place. onCreateView
 * must run before the listener fires, because the listener reads the lateinit viewHolder and
 * adapter.
 */
package nl.talnotec.privateapp.info.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.Query
import com.viewpagerindicator.CirclePageIndicator
import nl.talnotec.privateapp.R
import nl.talnotec.privateapp.core.CustomValueEventListener
import nl.talnotec.privateapp.firebase.FB
import nl.talnotec.privateapp.firebase.FBLog
import nl.talnotec.privateapp.info.models.InstagramData

class InfoWallInstagramCardFragment : InfoWallBaseCardFragment("@"), ViewPager.PageTransformer {
    companion object {
        @JvmStatic
        fun getInstance(): InfoWallInstagramCardFragment {
            return InfoWallInstagramCardFragment()
        }
    }

    /**
     * Non-null exactly while a listener is registered: onStart sets it and onStop clears it.
     */
    private var databaseRef: Query? = null

    internal lateinit var viewHolder: ViewHolder
    internal lateinit var instagramViewPagerAdapter: InstagramViewPagerAdapter

    /**
     * Tag of the last page that settled at offset 0. It starts at 0, so the first page (tag 0) is
     * not logged until the user swipes away and comes back to it.
     */
    internal var currentPosition: Int = 0

    private lateinit var valueEventListener: CustomValueEventListener

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The title and button are set before the container check, so they apply even when no view
        // is returned.
        name = getString(R.string.instagram_title)
        enableButton(getString(R.string.instagram_follow))
        container ?: return null //(onCreateView can only return null when container is null)
        viewHolder = ViewHolder(inflater, container, R.layout.fragment_infowallinstagramcard)
        instagramViewPagerAdapter = InstagramViewPagerAdapter(childFragmentManager)
        loadUI()
        return viewHolder.view
    }

    override fun onStart() {
        super.onStart()
        // A non-null ref means a listener is already attached, and adding another would apply each
        // update twice.
        if (databaseRef != null) return
        databaseRef = FB.root().child("info/instagram")
        valueEventListener = object : CustomValueEventListener() {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A fresh list on each change drops posts that were removed instead of adding to
                // old ones, and mapNotNull skips null results so the page count matches the posts
                // kept.
                instagramViewPagerAdapter.posts = mutableListOf()
                if (dataSnapshot.hasChild("posts")) {
                    dataSnapshot
                        .child("posts")
                        .children
                        .mapNotNull { it.getValue(InstagramData::class.java) }
                        .toCollection(instagramViewPagerAdapter.posts)
                }
                // Each label changes only when its key is present, so a missing key leaves the
                // previous text on screen.
                if (dataSnapshot.hasChild("post-count")) {
                    viewHolder.postCount.text = getString(
                        R.string.instagram_post_count,
                        dataSnapshot.child("post-count").getValue(Long::class.java)
                    )
                }
                if (dataSnapshot.hasChild("following")) {
                    viewHolder.following.text = getString(
                        R.string.instagram_following,
                        dataSnapshot.child("following").getValue(Long::class.java)
                    )
                }
                if (dataSnapshot.hasChild("followers")) {
                    viewHolder.followers.text = getString(
                        R.string.instagram_followers,
                        dataSnapshot.child("followers").getValue(Long::class.java)
                    )
                }
                // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the
                // new list.
                instagramViewPagerAdapter.notifyDataSetChanged()
            }
        }
        databaseRef?.addValueEventListener(valueEventListener)
    }

    override fun onStop() {
        super.onStop()
        // The ?. call skips its argument when databaseRef is null, so valueEventListener is not
        // read if no listener was attached.
        databaseRef?.removeEventListener(valueEventListener)
        databaseRef = null
    }

    fun loadUI() {
        viewHolder.dividerHeader.visibility = View.GONE
        viewHolder.dividerFooter.visibility = View.GONE
        viewHolder.viewPager.adapter = instagramViewPagerAdapter
        // The indicator is bound after the adapter is set because it reads its pages from the
        // pager.
        viewHolder.indicator.setViewPager(viewHolder.viewPager)
        // true reverses the drawing order, and passing this fragment sends every page's scroll
        // offset to transformPage.
        viewHolder.viewPager.setPageTransformer(true, this)
        viewHolder.button.setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("https://instagram.com/_u/exampleaccount")
            startActivity(i)
        }

    }

    inner class ViewHolder(inflater: LayoutInflater, container: ViewGroup, @LayoutRes layoutId: Int) :
        BaseViewHolder(inflater, container, layoutId) {
        var viewPager: ViewPager = view.findViewById(R.id.viewPager)
        var indicator: CirclePageIndicator = view.findViewById(R.id.indicator)

        var postCount: TextView = view.findViewById(R.id.postCount)
        var following: TextView = view.findViewById(R.id.following)
        var followers: TextView = view.findViewById(R.id.followers)
    }

    inner class InstagramViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /**
         * Replaced by the listener on each change and then filled in the snapshot's child order.
         */
        internal var posts: MutableList<InstagramData> = mutableListOf()

        override fun getItem(position: Int): Fragment {
            // Each page receives its index, which the page stores as its view tag for
            // transformPage.
            return InstagramViewPagerFragment.getInstance(posts[position], position)
        }

        override fun getCount(): Int {
            return posts.count()
        }

        override fun getItemPosition(`object`: Any): Int {
            // POSITION_NONE makes the pager discard and recreate every page on
            // notifyDataSetChanged, so no page keeps a post from an older list at the same index.
            return FragmentStatePagerAdapter.POSITION_NONE
        }
    }

    /**
     * position is the page's offset from the centre, and 0 means fully settled. Example: swiping
     * from tag 2 to tag 3 brings page 3 to offset 0 while currentPosition is 2, so post 3 is
     * logged and currentPosition becomes 3. Later calls for tag 3 at offset 0 log nothing.
     */
    override fun transformPage(page: View, position: Float) {
        if (position == 0f && page.tag as Int != currentPosition) {
            with(instagramViewPagerAdapter.posts[page.tag as Int]) {
                FBLog.e(
                    "view_item",
                    "content_type", "instagram-post",
                    "item_id", id,
                    "item_name", text
                )
            }
            currentPosition = page.tag as Int
        }
    }
}
