/*
 * Builds the screen from the activity_jifen layout. onCreateView inflates it into root. initView
 * then looks up the header views and the seven jf_ rows from root, and registers the fragment as
 * click listener for jifen_user_qd and every jf_ row. initData then hides jf_bdwx. initView must
 * run before initData, because initData reads a field that initView fills. Clicks on the
 * registered views all arrive at onClick, which dispatches on the view id.
 */
package com.elrifen.wifi.ui.notifications;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.elrifen.wifi.R;

public class NotificationsFragment extends Fragment implements View.OnClickListener{

    private NotificationsViewModel notificationsViewModel;
    /**
     * Inflated layout, set in onCreateView; initView looks up every view field from it, so it must
     * be assigned before initView runs.
     */
    private View root;
    private Context mContext;

    private ImageView jifen_user_img;
    private TextView jifen_user_name,jifen_user_qd,jifen_user_des,jifen_count;
    private ViewGroup floatball_container;
    private LinearLayout jf_bdwx,jf_rw,jf_jxhb,jf_dzp,jf_cqg,jf_tx,jf_txjl;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        notificationsViewModel =
                ViewModelProviders.of(this).get(NotificationsViewModel.class);
        // attachToRoot is false because the fragment framework attaches the returned view to
        // container itself; attaching it here as well would add it twice.
        root = inflater.inflate(R.layout.activity_jifen, container, false);
        mContext=getContext();
        initView();
        initData();


        return root;
    }

    private void initView() {
        jifen_user_img=root.findViewById(R.id.jifen_user_img);
        jifen_user_name=root.findViewById(R.id.jifen_user_name);
        jifen_user_qd=root.findViewById(R.id.jifen_user_qd);
        jifen_user_des=root.findViewById(R.id.jifen_user_des);
        floatball_container=root.findViewById(R.id.floatball_container);
        jifen_count=root.findViewById(R.id.jifen_count);
        jf_bdwx=root.findViewById(R.id.jf_bdwx);
        jf_rw=root.findViewById(R.id.jf_rw);
        jf_jxhb=root.findViewById(R.id.jf_jxhb);
        jf_dzp=root.findViewById(R.id.jf_dzp);
        jf_cqg=root.findViewById(R.id.jf_cqg);
        jf_tx=root.findViewById(R.id.jf_tx);
        jf_txjl=root.findViewById(R.id.jf_txjl);

        jifen_user_qd.setOnClickListener(this);
        jf_rw.setOnClickListener(this);
        jf_jxhb.setOnClickListener(this);
        jf_dzp.setOnClickListener(this);
        jf_cqg.setOnClickListener(this);
        jf_tx.setOnClickListener(this);
        jf_txjl.setOnClickListener(this);
        jf_bdwx.setOnClickListener(this);

    }

    private void initData() {
        // jf_bdwx keeps the click listener set in initView, but a GONE view takes no space and
        // receives no touches, so its case in onClick is not reached while it stays hidden.
        jf_bdwx.setVisibility(View.GONE);

    }



    @Override
    public void onClick(View view) {
        // A switch on R.id values compiles only while they are constants, as they are in an
        // application module. A view whose id is not listed passes through with nothing done.
        switch (view.getId()){
            case R.id.jf_bdwx:

                break;
            case R.id.jf_rw:

                break;
            case R.id.jf_jxhb:

                break;
            case R.id.jf_dzp:

                break;
            case R.id.jf_cqg:

                break;
            case R.id.jf_tx:

                break;
            case R.id.jf_txjl:

                break;
            case R.id.jifen_user_qd:

                break;
        }
    }
}
