/*
 * Shows one post as a pager page. getInstance packs the post and its index into the arguments,
 * onCreate reads them back, and onCreateView inflates the layout, tags the root view with the
 * index and fills in the text, image and click action. Reading from the arguments lets a page
 * rebuilt by the state pager adapter show the same post.
 */
package nl.talnotec.privateapp.info.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.nostra13.universalimageloader.core.ImageLoader
import nl.talnotec.privateapp.R
import nl.talnotec.privateapp.core.DLog
import nl.talnotec.privateapp.info.models.InstagramData

class InstagramViewPagerFragment : Fragment() {

    companion object {
        fun getInstance(data: InstagramData, position: Int): InstagramViewPagerFragment {
            val fragment = InstagramViewPagerFragment()
            DLog.v("Instagram", "Fragment created: $data")
            val args = Bundle()
            args.putInt("position", position)
            args.putSerializable("data", data)
            // The data goes into arguments rather than fields because the fragment manager
            // recreates fragments with the no-argument constructor and restores only this bundle.
            fragment.arguments = args
            return fragment
        }
    }

    internal lateinit var viewHolder: ViewHolder
    internal lateinit var data: InstagramData
    internal var position: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        data = arguments!!.getSerializable("data") as InstagramData
        position = arguments!!.getInt("position")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        container ?: return null//(onCreateView can only return null when container is null)
        val v = inflater.inflate(R.layout.fragment_infowallinstagramitem, container, false)
        viewHolder = ViewHolder(v)
        // The tag holds the adapter index, which the parent's transformPage casts to Int to find
        // the post that settled.
        viewHolder.view.tag = position
        loadUI()
        return viewHolder.view
    }

    fun loadUI() {
        viewHolder.text.text = data.text
        // ImageLoader fetches the image from the post's image value in the background and sets it
        // on the view when it is ready.
        ImageLoader.getInstance().displayImage(data.image, viewHolder.image)
        viewHolder.view.setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(data.url)
            startActivity(i)
        }
    }

    class ViewHolder(parent: View) {
        val view: View = parent
        val text: TextView = parent.findViewById(R.id.text)
        val image: ImageView = parent.findViewById(R.id.image)
    }
}
