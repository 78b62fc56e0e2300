/*
 * Lists one level of the cloud disk's folders and uploads a local file into that level. Each level
 * is its own fragment instance, and its ids live in that instance's arguments bundle. A quqi id of
 * -1 marks a level whose location is not yet known. In that case loadRoot first fetches the root
 * through initData, then calls loadDirs to list the children. Tapping a folder opens a new
 * instance with the child's node and tree ids. saveFile hands the current ids to FileUploader.
 */
package com.alranix.trunk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alranix.trunk.R;
import com.alranix.trunk.activity.MainActivity;
import com.alranix.trunk.adapter.DirListAdapter;
import com.alranix.trunk.callback.StringResultListener;
import com.alranix.trunk.http.RequestController;
import com.alranix.trunk.http.iterface.HttpCallback;
import com.alranix.trunk.http.res.DirectoryRes;
import com.alranix.trunk.http.res.ESResponse;
import com.alranix.trunk.http.res.InitDataRes;
import com.alranix.trunk.listener.OnItemClickListener;
import com.alranix.trunk.util.FileUploader;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the disk's folders for the file at FILE_PATH. The first level is the disk's root
 * node from initdata's node_info; tapping a folder puts the next level on the back stack with the
 * folder's name as its breadcrumb, and 保存到此处 uploads the file into the level shown.
 */
public class DiskFolderFragment extends Fragment {
    private String filePath;
    /**
     * Holds -1 until the root location is known. Both onCreateView and saveFile branch on this
     * value.
     */
    private int quqiId;
    private int nodeId;
    private int treeId;
    /**
     * Starts as the same list object the adapter receives, and loadDirs later replaces the field
     * and the adapter's list together. This keeps click positions indexing the rows that are
     * shown.
     */
    private List<DirectoryRes.Dir> dirs = new ArrayList<>();
    private DirListAdapter dirAdapter;

    public static DiskFolderFragment newInstance(String filePath) {
        DiskFolderFragment fragment = new DiskFolderFragment();
        Bundle args = new Bundle();
        args.putString("FILE_PATH", filePath);
        fragment.setArguments(args);
        return fragment;
    }

    public static DiskFolderFragment newInstance(String filePath, int quqiId, int nodeId, int treeId) {
        DiskFolderFragment fragment = newInstance(filePath);
        // Writes into the bundle that the one-argument newInstance has just attached, so all four
        // values travel together.
        fragment.getArguments().putInt("QUQI_ID", quqiId);
        fragment.getArguments().putInt("NODE_ID", nodeId);
        fragment.getArguments().putInt("TREE_ID", treeId);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_disk_folder_layout, container, false);
        filePath = getArguments().getString("FILE_PATH");
        // Without QUQI_ID, as with the one-argument factory, -1 means "start from the root". Node
        // 0 and tree 1 are only defaults, and loadRoot overwrites them.
        quqiId = getArguments().getInt("QUQI_ID", -1);
        nodeId = getArguments().getInt("NODE_ID", 0);
        treeId = getArguments().getInt("TREE_ID", 1);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        dirAdapter = new DirListAdapter(getContext(), dirs);
        recyclerView.setAdapter(dirAdapter);
        dirAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                DirectoryRes.Dir dir = dirs.get(position);
                // The transaction calls replace and then addToBackStack, so Back returns to the
                // parent level, whose view is rebuilt from its own arguments. Only the node and
                // tree change, and the file path and quqi id pass down unchanged.
                // commitAllowingStateLoss avoids the exception that commit throws when a tap lands
                // after the state has been saved.
                getFragmentManager().beginTransaction()
                        .setBreadCrumbTitle(dir.name)
                        .replace(R.id.linear_container, newInstance(filePath, quqiId, dir.nid, dir.tid))
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        });
        view.findViewById(R.id.tv_save_here).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFile();
            }
        });

        // An unknown location loads the root first, and a known one lists its folders directly.
        if (quqiId == -1) {
            loadRoot();
        } else {
            loadDirs();
        }
        return view;
    }

    public void loadRoot() {
        RequestController.INSTANCE.initData(new HttpCallback() {
            @Override
            public void onSuccess(ESResponse resData) {
                InitDataRes initData = (InitDataRes) resData.data;
                // The error code takes priority: a non-zero err shows the server's msg, and
                // otherwise missing data shows the generic failure text.
                if (resData.err != 0 || initData == null || initData.node_info == null) {
                    toast(resData.err != 0 ? resData.msg : "获取数据失败");
                    return;
                }
                quqiId = initData.node_info.quqi_id;
                nodeId = initData.node_info.node_id;
                treeId = initData.node_info.tree_id;
                // The ids are stored back into the arguments. When this fragment's view is
                // recreated, for example after returning from a deeper level, onCreateView then
                // finds the quqi id set and skips initData.
                getArguments().putInt("QUQI_ID", quqiId);
                getArguments().putInt("NODE_ID", nodeId);
                getArguments().putInt("TREE_ID", treeId);
                loadDirs();
            }

            @Override
            public void onException(Throwable t) {
                toast("网络异常!");
            }
        });
    }

    public void loadDirs() {
        RequestController.INSTANCE.getDirList(quqiId, nodeId, treeId, new HttpCallback() {
            @Override
            public void onSuccess(ESResponse resData) {
                if (resData.err != 0) {
                    toast(resData.msg);
                    return;
                }
                DirectoryRes directoryRes = (DirectoryRes) resData.data;
                if (directoryRes != null && directoryRes.dir != null) {
                    // The field and the adapter receive the same new list. When dir is null, the
                    // old rows stay.
                    dirs = directoryRes.dir;
                    dirAdapter.setData(dirs);
                }
            }

            @Override
            public void onException(Throwable t) {
                toast("网络异常!");
            }
        });
    }

    public void saveFile() {
        // Before the root has loaded the quqi id is still -1, so saving is refused and the user is
        // prompted to choose a location.
        if (quqiId == -1) {
            toast("请选择保存位置");
            return;
        }
        // The ids are passed as decimal strings in the order quqi, tree, node. For example, quqi
        // 12, node 0 and tree 1 become "12", "1", "0".
        new FileUploader(getActivity(), filePath, quqiId + "", treeId + "", nodeId + "",
                new StringResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        // The upload can finish after the fragment has detached. getActivity is
                        // then null and the result is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        // On success the app opens MainActivity and closes the activity that hosts
                        // this fragment.
                        startActivity(new Intent(getActivity(), MainActivity.class));
                        getActivity().finish();
                    }

                    @Override
                    public void onFailure(String result) {
                        toast(result);
                    }
                }).confirmUpload();
    }

    private void toast(String msg) {
        // Callbacks can arrive after the fragment has detached, so the toast is skipped when no
        // activity exists.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
