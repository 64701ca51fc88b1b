/*
 * Binds the home screen's horizontally swiped list of lock cards, choosing a layout per item view
 * type and filling each card with lock-state text and image, connection text, battery percent and
 * click handlers. convert does a full bind by view type: it sets the left/right arrows, the state
 * views and the listeners. convertPayloads redraws only the battery, open state, connection or
 * G-lock panel named by a payload. Clicks either step the list and tell MainActivity to switch
 * position, send a lock command to MainActivity while an indicator spins, or open a management
 * activity carrying the lock bean, often behind a role or share-permission check. Two flags shared
 * by every card, isCanOpenLock and isCanScroll, and one shared rotation animation are driven from
 * outside through setCanOpenLock, stopAdmin, disableRightLeft and enableRightLeft.
 */
package com.calretor.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.bean.NetDeviceBean;
import com.calretor.gb.R;
import com.calretor.gb.a1.A1AuthListActivity;
import com.calretor.gb.a1.A1CardsManagerActivity;
import com.calretor.gb.a1.A1FingerManagerActivity;
import com.calretor.gb.a1.A1PswMangerActivity;
import com.calretor.gb.a1.A1RecordActivity;
import com.calretor.gb.a1.A1TempPswActivity;
import com.calretor.gb.box.BoxAuthListActivity;
import com.calretor.gb.box.BoxFingerManagerActivity;
import com.calretor.gb.box.BoxPasswordManagerActivity;
import com.calretor.gb.box.BoxRecordActivity;
import com.calretor.gb.glock.GlockRecordActivity;
import com.calretor.gb.main.MainActivity;
import com.calretor.gb.offline.OfflineLockRecordActivity;
import com.calretor.gb.offline.OfflineLockRuzhuPswActivity;
import com.calretor.gb.offline.OfflineLockTempPswActivity;
import com.calretor.gb.p01.P01AuthListActivity;
import com.calretor.gb.p01.P01CardsManagerActivity;
import com.calretor.gb.p01.P01FingerManagerActivity;
import com.calretor.gb.p01.P01PswMangerActivity;
import com.calretor.gb.p01.P01RecordActivity;
import com.calretor.gb.p01.P01TempPswActivity;
import com.calretor.gb.p02.P02AuthListActivity;
import com.calretor.gb.p02.P02CardsManagerActivity;
import com.calretor.gb.p02.P02RecordActivity;
import com.calretor.gb.p02.P02SendCardManagerActivity;
import com.calretor.gb.p02.modle.P02Service;
import com.calretor.gb.tm.TmAuthListActivity;
import com.calretor.gb.tm.TmFingerManagerActivity;
import com.calretor.gb.tm.TmPswMangerActivity;
import com.calretor.gb.tm.TmRecordActivity;
import com.calretor.gb.tm.TmTempPswActivity;
import com.calretor.util.ToastUtil;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.json.JSONObject;

/**
 * 在首页上方滑动更换锁类型展示的adapter
 */
public class MainRvLockTypeAdapter extends BaseMultiItemQuickAdapter<NetDeviceBean.DataBean, BaseViewHolder> {


    /**
     * Host screen: it supplies strings, starts the management activities, and receives the lock
     * commands, BLE checks and switchToPosition calls made from card clicks.
     */
    MainActivity activity;
    /**
     * One flag for all cards. Each lock-image tap that passes the BLE check clears it, and only
     * setCanOpenLock sets it back. While it is false, a tap on any card's lock image shows the
     * control_to_fast toast.
     */
    private boolean isCanOpenLock = true;//可以开关门
    /**
     * A single animation shared by every card. It turns one full circle about the view's
     * horizontal center and its parent's vertical center, and intiAnimation reconfigures it before
     * each start.
     */
    private Animation rotateAnimation = new RotateAnimation(0, 359.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
    /**
     * Read each time a spin turn ends. False restarts the spin, true lets it stop. startAdmin sets
     * it false and stopAdmin sets it true.
     */
    private boolean isStopAnimation = false;//动画停止

    /**
     * Gate for every left/right arrow click; disableRightLeft and enableRightLeft toggle it. While
     * it is false the arrows do nothing and show no message.
     */
    private boolean isCanScroll = true;

    /**
     * data holds NetDeviceBean.DataBean items. The activity reference is kept for strings, toasts,
     * intents and command callbacks.
     */
    public MainRvLockTypeAdapter(MainActivity activity, List data) {
        super(data);
        this.activity = activity;
        // Maps each view type number to its card layout, and convert switches on the same numbers,
        // so a new type needs an entry here and a case there. View ids differ between layouts; for
        // example, the p01_ prefixed ids exist only in main_p01_item.
        addItemType(11, R.layout.main_a1_item);//A1
        addItemType(13, R.layout.main_box_item);//保险柜
        addItemType(14, R.layout.main_glock_item);//G锁
        addItemType(21, R.layout.main_offline_item);//离线
        addItemType(1, R.layout.main_p01_item);//p01
        addItemType(2, R.layout.main_p02_item);//p02
        addItemType(41, R.layout.main_tm_item);//TM

    }

    /**
     * Partial rebind path. It redraws only the views named by each payload instead of rerunning
     * convert, so listeners and arrow visibility keep their last bound state.
     */
    @Override
    protected void convertPayloads(BaseViewHolder holder, NetDeviceBean.DataBean item, List<Object> payloads) {
        // Several payloads can arrive for one bind and are handled in list order. For example,
        // [battery, openState] updates the battery text and then the lock status.
        for (Object payload : payloads) {
            // Payloads are matched by their string form, so a String or any object whose toString
            // gives one of these names works. Unknown names fall through with no effect.
            switch (String.valueOf(payload)) {
                case "battery":
                    //代表电量有变化，更新ui
                    Logger.d("========convertPayloads battery");
                    changeBattery(holder, item);
                    break;
                case "openState":
                    Logger.d("========convertPayloads openState");
                    changeOpenState(holder, item);
                    break;
                case "connectState":
                    Logger.d("========convertPayloads connectState");
                    changeConnectState(holder, item);
                    break;
                case "glockConnect":
                    // This uses return, not break, so for a non-14 item the whole method ends here
                    // and payloads later in the same list are not applied.
                    if (item.getDtype() != 14) {
                        return;
                    }
                    Logger.d("========convertPayloads glockConnect");

                    // Same visibility swap as setStateGlock: when isGlockShowUI is true the touch
                    // image hides and the open panel shows, and otherwise the reverse.
                    if (item.isGlockShowUI()) {
                        holder.getView(R.id.glock_img_touch).setVisibility(View.GONE);
                        holder.getView(R.id.glock_open_rl).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.glock_img_touch).setVisibility(View.VISIBLE);
                        holder.getView(R.id.glock_open_rl).setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Writes the battery percent to the battery TextView of the item's layout. Types 11, 13 and 41
     * share tv_battery, while 14, 1 and 2 use prefixed ids. A dpower of 85 shows "85%", and a null
     * dpower clears the text.
     */
    private void changeBattery(BaseViewHolder holder, NetDeviceBean.DataBean item) {
        int viewId = R.id.tv_battery;
        if (item.getDtype() == 11) {//a1
            viewId = R.id.tv_battery;
        } else if (item.getDtype() == 13) {//保险柜
            viewId = R.id.tv_battery;
        } else if (item.getDtype() == 41) {//tm
            viewId = R.id.tv_battery;
        } else if (item.getDtype() == 14) {//g锁
            viewId = R.id.glock_tv_battery;
        } else if (item.getDtype() == 1) {//p01
            viewId = R.id.p01_tv_battery;
        } else if (item.getDtype() == 2) {//p02
            viewId = R.id.p02_tv_battery;
        } else {
            viewId = 0;
        }
        if (item.getDpower() != null) {
            holder.setText(viewId, item.getDpower().toString() + "%");
        } else {
            holder.setText(viewId, "");
        }
    }

    /**
     * Picks the status TextView and control ImageView of the item's layout by dtype. setLockState
     * then derives their text and image from the bean, just as the full bind does.
     */
    private void changeOpenState(final BaseViewHolder holder, final NetDeviceBean.DataBean item) {
        TextView tv_lock_status = null; //设置锁是否开门
        ImageView img_lock_control = null;//控制锁的图片
        if (item.getDtype() == 11) {//a1
            tv_lock_status = holder.getView(R.id.tv_lock_status);
            img_lock_control = holder.getView(R.id.img_lock_control);
        } else if (item.getDtype() == 41) {//tm
            tv_lock_status = holder.getView(R.id.tv_lock_status);
            img_lock_control = holder.getView(R.id.img_lock_control);
        } else if (item.getDtype() == 13) {//保险柜
            tv_lock_status = holder.getView(R.id.tv_lock_status);
            img_lock_control = holder.getView(R.id.img_lock_control);
        } else if (item.getDtype() == 14) {//g锁
            tv_lock_status = holder.getView(R.id.glock_tv_lock_state);
            img_lock_control = holder.getView(R.id.glock_img_open_img);
        } else if (item.getDtype() == 1) {//p01
            tv_lock_status = holder.getView(R.id.p01_tv_lock_status);
            img_lock_control = holder.getView(R.id.p01_img_lock_control);
        } else if (item.getDtype() == 2) {//p02
            tv_lock_status = holder.getView(R.id.p02_tv_lock_status);
            img_lock_control = holder.getView(R.id.p02_img_lock_control);
        }
        setLockState(item, tv_lock_status, img_lock_control);
    }

    /**
     * Chooses the connection-text view by dtype in the same way as changeBattery. It writes
     * connect_not when status is 0 and connected for any other status value.
     */
    private void changeConnectState(BaseViewHolder holder, NetDeviceBean.DataBean item) {
        int viewId = R.id.tv_lock_connect_status;
        if (item.getDtype() == 11) {//a1
            viewId = R.id.tv_lock_connect_status;
        } else if (item.getDtype() == 13) {//保险柜
            viewId = R.id.tv_lock_connect_status;
        } else if (item.getDtype() == 14) {//g锁
            viewId = R.id.glock_tv_lock_connect_status;
        } else if (item.getDtype() == 1) {//p01
            viewId = R.id.p01_tv_lock_connect_status;
        } else if (item.getDtype() == 2) {//p02
            viewId = R.id.p02_tv_lock_connect_status;
        } else if (item.getDtype() == 41) {
            viewId = R.id.tv_lock_connect_status;
        } else {
            viewId = 0;
        }
        if (item.getStatus() == 0) {
            holder.setText(viewId, activity.getString(R.string.connect_not));
        } else {
            holder.setText(viewId, activity.getString(R.string.connected));
        }
    }

    /**
     * Full bind for one card; the holder's view type selects which per-type helpers run. Each
     * branch sets arrow visibility first, then the state views, then the click listeners.
     * Listeners are reattached on every bind, so recycled views get handlers that capture the
     * current bean.
     */
    @Override
    protected void convert(BaseViewHolder holder, NetDeviceBean.DataBean lockBean) {
        // These numbers must match the addItemType registrations in the constructor, because each
        // layout's view ids are looked up only in its own case.
        switch (holder.getItemViewType()) {
            case 11://A1
                showLeftRight(lockBean, (RelativeLayout) holder.getView(R.id.rel_go_left), (RelativeLayout) holder.getView(R.id.rel_go_right));
                setStateA1(holder, lockBean);
                setA1Listen(holder, lockBean);
                break;
            case 13://box
                showLeftRight(lockBean, (RelativeLayout) holder.getView(R.id.rel_go_left), (RelativeLayout) holder.getView(R.id.rel_go_right));
                setStateBox(holder, lockBean);
                setBoxListen(holder, lockBean);
                break;
            case 1://P01
                showLeftRight(lockBean, (RelativeLayout) holder.getView(R.id.p01_rel_go_left), (RelativeLayout) holder.getView(R.id.p01_rel_go_right));
                setStateP01(holder, lockBean);
                setP01Listen(holder, lockBean);
                break;
            case 14://g锁
                showLeftRight(lockBean, (RelativeLayout) holder.getView(R.id.glock_rel_go_left), (RelativeLayout) holder.getView(R.id.glock_rel_go_right));
                setStateGlock(holder, lockBean);
                setGlockListen(holder, lockBean);
                break;
            // Offline cards have no state helper. Their layout gets arrow visibility and listeners
            // only, using ids that end in 2.
            case 21://offline
                showLeftRight(lockBean, (RelativeLayout) holder.getView(R.id.rel_go_left2), (RelativeLayout) holder.getView(R.id.rel_go_right2));
                setOffLineListen(holder, lockBean);
                break;
            case 2://P02
                showLeftRight(lockBean, (RelativeLayout) holder.getView(R.id.p02_rel_go_left), (RelativeLayout) holder.getView(R.id.p02_rel_go_right));
                setStateP02(holder, lockBean);
                setP02Listen(holder, lockBean);
                break;
            case 41://TM
                showLeftRight(lockBean, (RelativeLayout) holder.getView(R.id.rel_go_left), (RelativeLayout) holder.getView(R.id.rel_go_right));
                setStateTm(holder, lockBean);
                setTmListen(holder, lockBean);
                break;
            // A view type with no case is only logged, and its card is left unbound.
            default:
                Logger.d("========mainadapter" + holder.getItemViewType());

                break;
        }
    }

    /**
     * Full state bind for a box card. Lock status comes through setLockState, connection text from
     * status (0 gives connect_not), and battery from dpower, all on the unprefixed ids shared with
     * the A1 and TM layouts.
     */
    private void setStateBox(BaseViewHolder holder, NetDeviceBean.DataBean lockBean) {
        TextView tv_lock_status = holder.getView(R.id.tv_lock_status);
        ImageView img_lock_control = holder.getView(R.id.img_lock_control);
        setLockState(lockBean, tv_lock_status, img_lock_control);
        // Mirrors changeConnectState, so full and partial binds show the same text for the same
        // status.
        if (lockBean.getStatus() == 0) {
            holder.setText(R.id.tv_lock_connect_status, activity.getString(R.string.connect_not));
        } else {
            holder.setText(R.id.tv_lock_connect_status, activity.getString(R.string.connected));
        }
        // Mirrors changeBattery: a non-null dpower gets a percent sign appended, and null shows an
        // empty string.
        if (lockBean.getDpower() != null) {
            holder.setText(R.id.tv_battery, lockBean.getDpower().toString() + "%");
        } else {
            holder.setText(R.id.tv_battery, "");
        }
    }

    /**
     * Attaches every click handler of a box card. Each listener captures this holder and bean, so
     * it acts on whatever item was bound last to these views.
     */
    private void setBoxListen(final BaseViewHolder helper, final NetDeviceBean.DataBean lockBean) {
        // Steps to the previous card, but only when isCanScroll allows it.
        helper.getView(R.id.rel_go_left).setOnClickListener(new View.OnClickListener() {//上一个
            @Override
            public void onClick(View v) {
                // Arrow clicks are dropped outright while isCanScroll is false.
                if (!isCanScroll) {
                    return;
                }
                // The target is computed at click time from the holder's current adapter position,
                // so it follows inserts or moves. For example, a click on the card at 2 targets 1.
                int position = helper.getAdapterPosition() - 1;
                Logger.d("======" + position);
                // The list scrolls and MainActivity is told the new position in the same click, so
                // the two stay in step.
                getRecyclerView().smoothScrollToPosition(position);
                activity.switchToPosition(position);
            }
        });
        // Steps to the next card. showLeftRight hides this arrow on the last card.
        helper.getView(R.id.rel_go_right).setOnClickListener(new View.OnClickListener() {//下一个
            @Override
            public void onClick(View v) {
                if (!isCanScroll) {
                    return;
                }
                // Computed at click time in the same way as the left arrow; a card at 2 targets 3.
                int position = helper.getAdapterPosition() + 1;
                Logger.d("======" + position);
                getRecyclerView().smoothScrollToPosition(position);
                activity.switchToPosition(position);
            }
        });
        // Lock tap. It shares one busy flag and one spinner with every other card's lock tap.
        helper.getView(R.id.img_lock_control).setOnClickListener(new View.OnClickListener() {//点击锁图片
            @Override
            public void onClick(View v) {
                // Only one lock command runs at a time. A second tap before setCanOpenLock(true)
                // gets the control_to_fast toast instead.
                if (isCanOpenLock) {
                    // When BLE is not enabled the tap is dropped silently. The flag and spinner
                    // stay untouched, so a later tap can try again.
                    if (!activity.isBleEnable()) {
                        return;
                    }

                    // The spinner starts before the flag is cleared and the command is sent, and
                    // it keeps turning until stopAdmin is called.
                    ImageView img_point = helper.getView(R.id.img_point);
                    startAdmin(helper, img_point);
                    // Cleared before openBox so that taps arriving while the command runs are
                    // refused.
                    isCanOpenLock = false;
                    // The box command is issued by MainActivity. The adapter itself only tracks
                    // the busy flag and the spinner.
                    activity.openBox();
                } else {
                    ToastUtil.showToast(activity, activity.getString(R.string.control_to_fast));
                }

            }
        });

        // Password management for the box opens without any role check.
        helper.getView(R.id.rel_user_manager_psw).setOnClickListener(new View.OnClickListener() {//点击密码管理
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, BoxPasswordManagerActivity.class);
                Bundle bundle = new Bundle();
                // Management screens receive the whole bean as a Serializable under the "lock"
                // key.
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        helper.getView(R.id.rel_user_finger).setOnClickListener(new View.OnClickListener() {//点击指纹管理
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, BoxFingerManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        // The authorization list is guarded by role, unlike the password, fingerprint and record
        // screens of this card.
        helper.getView(R.id.rel_go_permission).setOnClickListener(new View.OnClickListener() {//点击授权
            @Override
            public void onClick(View v) {
                // The authorization list opens only for mdrole 1, 2 or 3. Any other role gets the
                // qx_error toast.
                if (lockBean.getMdrole() == 1 || lockBean.getMdrole() == 2 || lockBean.getMdrole() == 3) {
                    Intent intent = new Intent();
                    intent.setClass(activity, BoxAuthListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("lock", lockBean);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                }
            }
        });
        // The record screen opens without a role check.
        helper.getView(R.id.rel_go_log).setOnClickListener(new View.OnClickListener() {//点击开锁记录
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                // The record screen gets the lock's MAC under "mac" in addition to the bean.
                intent.putExtra("mac", lockBean.getDmac());//mac地址
                intent.setClass(activity, BoxRecordActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Same state bind as setStateBox, on the same unprefixed ids in the TM layout.
     */
    private void setStateTm(BaseViewHolder helper, NetDeviceBean.DataBean lockBean) {
        TextView tv_lock_status = helper.getView(R.id.tv_lock_status);
        ImageView img_lock_control = helper.getView(R.id.img_lock_control);
        setLockState(lockBean, tv_lock_status, img_lock_control);
        if (lockBean.getStatus() == 0) {
            helper.setText(R.id.tv_lock_connect_status, activity.getString(R.string.connect_not));
        } else {
            helper.setText(R.id.tv_lock_connect_status, activity.getString(R.string.connected));
        }
        if (lockBean.getDpower() != null) {
            helper.setText(R.id.tv_battery, lockBean.getDpower().toString() + "%");
        } else {
            helper.setText(R.id.tv_battery, "");
        }
    }

    /**
     * TM card handlers: arrows, a lock tap that sends openTmLock, and four screens. Only the
     * authorization screen is guarded, and it allows mdrole 0 alone, while box and A1 allow 1, 2
     * or 3.
     */
    private void setTmListen(final BaseViewHolder helper, final NetDeviceBean.DataBean lockBean) {
        helper.getView(R.id.rel_go_left).setOnClickListener(new View.OnClickListener() {//上一个
            @Override
            public void onClick(View v) {
                if (!isCanScroll) {
                    return;
                }
                int position = helper.getAdapterPosition() - 1;
                Logger.d("======" + position);
                getRecyclerView().smoothScrollToPosition(position);
                activity.switchToPosition(position);
            }
        });
        helper.getView(R.id.rel_go_right).setOnClickListener(new View.OnClickListener() {//下一个
            @Override
            public void onClick(View v) {
                if (!isCanScroll) {
                    return;
                }
                int position = helper.getAdapterPosition() + 1;
                Logger.d("======" + position);
                getRecyclerView().smoothScrollToPosition(position);
                activity.switchToPosition(position);
            }
        });
        // Same busy-flag, BLE and spinner sequence as the box lock tap, ending in the TM command.
        helper.getView(R.id.img_lock_control).setOnClickListener(new View.OnClickListener() {//点击锁图片
            @Override
            public void onClick(View v) {
                if (isCanOpenLock) {
                    if (!activity.isBleEnable()) {
                        return;
                    }
                    ImageView img_point = helper.getView(R.id.img_point);
                    startAdmin(helper, img_point);
                    isCanOpenLock = false;
                    // The flag is already cleared at this point, so repeated taps during the
                    // command get the toast.
                    activity.openTmLock();
                } else {
                    ToastUtil.showToast(activity, activity.getString(R.string.control_to_fast));
                }
            }
        });

        // The password, fingerprint, temporary password and record screens for TM all receive the
        // bean under "lock" with no role check.
        helper.getView(R.id.rel_user_manager_psw).setOnClickListener(new View.OnClickListener() {//点击密码管理
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, TmPswMangerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        helper.getView(R.id.rel_user_finger).setOnClickListener(new View.OnClickListener() {//点击指纹管理
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, TmFingerManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        helper.getView(R.id.rel_send_psw).setOnClickListener(new View.OnClickListener() {//点击发送
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, TmTempPswActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        helper.getView(R.id.rel_go_permission).setOnClickListener(new View.OnClickListener() {//点击授权
            @Override
            public void onClick(View v) {
                // Only mdrole 0 may open the TM authorization list. All other roles see qx_error.
                if (lockBean.getMdrole() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(activity, TmAuthListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("lock", lockBean);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                }
            }
        });
        helper.getView(R.id.rel_go_log).setOnClickListener(new View.OnClickListener() {//点击开锁记录
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                intent.setClass(activity, TmRecordActivity.class);
                activity.startActivity(intent);
            }
        });
    }


    /**
     * State bind for a P01 card on its p01_ prefixed view ids; the steps are the same as the other
     * state binds.
     */
    private void setStateP01(BaseViewHolder helper, NetDeviceBean.DataBean lockBean) {
        TextView tv_lock_status = helper.getView(R.id.p01_tv_lock_status);
        ImageView img_lock_control = helper.getView(R.id.p01_img_lock_control);
        setLockState(lockBean, tv_lock_status, img_lock_control);
        // A status of 0 shows connect_not, and any other value shows connected.
        if (lockBean.getStatus() == 0) {
            helper.setText(R.id.p01_tv_lock_connect_status, activity.getString(R.string.connect_not));
        } else {
            helper.setText(R.id.p01_tv_lock_connect_status, activity.getString(R.string.connected));
        }
        if (lockBean.getDpower() != null) {
            helper.setText(R.id.p01_tv_battery, lockBean.getDpower().toString() + "%");
        } else {
            helper.setText(R.id.p01_tv_battery, "");
        }
    }

    /**
     * P01 handlers gate each management screen in a fixed order. A share type of "3" is refused
     * first. Then mdrole 5, 4 or 1 must hold the matching flag in the share-function JSON. Any
     * other mdrole passes without a flag check.
     */
    private void setP01Listen(final BaseViewHolder helper, final NetDeviceBean.DataBean lockBean) {
        helper.getView(R.id.p01_rel_go_left).setOnClickListener(new View.OnClickListener() {//上一个
            @Override
            public void onClick(View v) {
                if (!isCanScroll) {
                    return;
                }
                int position = helper.getAdapterPosition() - 1;
                Logger.d("======" + position);
                getRecyclerView().smoothScrollToPosition(position);
                activity.switchToPosition(position);
            }
        });
        helper.getView(R.id.p01_rel_go_right).setOnClickListener(new View.OnClickListener() {//下一个
            @Override
            public void onClick(View v) {
                if (!isCanScroll) {
                    return;
                }
                int position = helper.getAdapterPosition() + 1;
                Logger.d("======" + position);
                getRecyclerView().smoothScrollToPosition(position);
                activity.switchToPosition(position);
            }
        });
        // Lock tap for P01 follows the shared pattern: busy flag, BLE check, spinner on
        // p01_img_point, then openP01.
        helper.getView(R.id.p01_img_lock_control).setOnClickListener(new View.OnClickListener() {//点击锁图片
            @Override
            public void onClick(View v) {
                if (isCanOpenLock) {
                    if (!activity.isBleEnable()) {
                        return;
                    }
                    // The indicator id is layout-specific. Spinning the wrong id would find no
                    // view in this layout.
                    ImageView img_point = helper.getView(R.id.p01_img_point);
                    startAdmin(helper, img_point);
                    isCanOpenLock = false;
                    activity.openP01();
                } else {
                    ToastUtil.showToast(activity, activity.getString(R.string.control_to_fast));
                }
            }
        });

        helper.getView(R.id.p01_rel_user_manager_psw).setOnClickListener(new View.OnClickListener() {//点击密码管理
            @Override
            public void onClick(View v) {
                // A non-null share type equal to "3" blocks this screen for every role. A null
                // share type skips this check.
                if (lockBean.getDsharetype() != null && lockBean.getDsharetype().equals("3")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                // For example, mdrole 4 with share functions {"pass":0} is refused here, while
                // {"pass":1} passes. mdrole 0 never reaches isHasPermission.
                if (lockBean.getMdrole() == 5 && !isHasPermission(lockBean, "pass")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 4 && !isHasPermission(lockBean, "pass")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 1 && !isHasPermission(lockBean, "pass")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                // Reached only when no check above refused the click.
                Intent intent = new Intent();
                intent.setClass(activity, P01PswMangerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                activity.startActivity(intent);


            }
        });
        // The card manager uses the same chain with the "card" key.
        helper.getView(R.id.p01_rel_car_manager).setOnClickListener(new View.OnClickListener() {//点击卡管理
            @Override
            public void onClick(View v) {
                if (lockBean.getDsharetype() != null && lockBean.getDsharetype().equals("3")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 5 && !isHasPermission(lockBean, "card")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 4 && !isHasPermission(lockBean, "card")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 1 && !isHasPermission(lockBean, "card")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity, P01CardsManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        // The fingerprint manager uses the same chain with the "finger" key.
        helper.getView(R.id.p01_rel_user_finger).setOnClickListener(new View.OnClickListener() {//点击指纹管理
            @Override
            public void onClick(View v) {
                if (lockBean.getDsharetype() != null && lockBean.getDsharetype().equals("3")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 5 && !isHasPermission(lockBean, "finger")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 4 && !isHasPermission(lockBean, "finger")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 1 && !isHasPermission(lockBean, "finger")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity, P01FingerManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        // The temporary password screen uses the same chain with the "temppass" key.
        helper.getView(R.id.p01_rel_send_psw).setOnClickListener(new View.OnClickListener() {//点击发送
            @Override
            public void onClick(View v) {
                if (lockBean.getDsharetype() != null && lockBean.getDsharetype().equals("3")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 5 && !isHasPermission(lockBean, "temppass")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 4 && !isHasPermission(lockBean, "temppass")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 1 && !isHasPermission(lockBean, "temppass")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity, P01TempPswActivity.class);
                // Unlike the other screens, the bean is put straight on the intent rather than
                // inside a Bundle, still under "lock".
                intent.putExtra("lock", lockBean);
                activity.startActivity(intent);
            }
        });
        // User authorization list. mdrole 5 is refused without consulting the JSON, mdrole 4 and 1
        // need the "adminuser" flag, and other roles pass.
        helper.getView(R.id.p01_rel_go_permission_user).setOnClickListener(new View.OnClickListener() {//点击user
            @Override
            public void onClick(View v) {

                if (lockBean.getDsharetype() != null && lockBean.getDsharetype().equals("3")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 5) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 4 && !isHasPermission(lockBean, "adminuser")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 1 && !isHasPermission(lockBean, "adminuser")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity, P01AuthListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                // authType tells P01AuthListActivity which list to show. The admin handler below
                // sends "admin".
                intent.putExtra("authType", "user");
                activity.startActivity(intent);
            }
        });
        // The admin list is stricter than the user list and checks no JSON flags.
        helper.getView(R.id.p01_rel_go_permission_admin).setOnClickListener(new View.OnClickListener() {//点击admin
            @Override
            public void onClick(View v) {
                if (lockBean.getDsharetype() != null && lockBean.getDsharetype().equals("3")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                // After the share-type check, only mdrole 0 may open the admin list.
                if (lockBean.getMdrole() != 0) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity, P01AuthListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                intent.putExtra("authType", "admin");
                activity.startActivity(intent);
            }
        });
        // Records check only the share type; no role check applies.
        helper.getView(R.id.p01_rel_go_log).setOnClickListener(new View.OnClickListener() {//点击开锁记录
            @Override
            public void onClick(View v) {
                if (lockBean.getDsharetype() != null && lockBean.getDsharetype().equals("3")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                intent.setClass(activity, P01RecordActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * 判读所选功能，有无权限
     *
     * @param lockBean
     * @param function 所选功能
     * @return true有权限，false没权限
     */
    private boolean isHasPermission(NetDeviceBean.DataBean lockBean, String function) {
        // Empty or null share-function text means no permission for any function.
        if (TextUtils.isEmpty(lockBean.getDsharefunction())) {
            return false;
        }
        try {
            // dsharefunction is parsed as a JSON object on every call; nothing is cached between
            // checks.
            JSONObject jsonObject = new JSONObject(lockBean.getDsharefunction());
            // The function's value must be an int above 0. For example, {"card":2} grants card and
            // {"card":0} does not. getInt throws for a missing key, and the catch turns that into
            // false.
            return jsonObject.getInt(function) > 0;
        } catch (Exception e) {
            // Parse errors, missing keys and non-numeric values are logged and treated as no
            // permission.
            Logger.d("===========解析json错误" + e.getMessage());
            return false;
        }
    }


    /**
     * State bind for P02 cards on p02_ prefixed ids, with the same steps as the P01 bind.
     */
    private void setStateP02(BaseViewHolder helper, NetDeviceBean.DataBean lockBean) {
        TextView tv_lock_status = helper.getView(R.id.p02_tv_lock_status);
        ImageView img_lock_control = helper.getView(R.id.p02_img_lock_control);
        setLockState(lockBean, tv_lock_status, img_lock_control);
        if (lockBean.getStatus() == 0) {
            helper.setText(R.id.p02_tv_lock_connect_status, activity.getString(R.string.connect_not));
        } else {
            helper.setText(R.id.p02_tv_lock_connect_status, activity.getString(R.string.connected));
        }
        if (lockBean.getDpower() != null) {
            helper.setText(R.id.p02_tv_battery, lockBean.getDpower().toString() + "%");
        } else {
            helper.setText(R.id.p02_tv_battery, "");
        }
    }

    /**
     * P02 handlers follow the P01 gating chain for send-card, card manager and user authorization.
     * They add a time-cycle check before the lock command.
     */
    private void setP02Listen(final BaseViewHolder helper, final NetDeviceBean.DataBean lockBean) {
        helper.getView(R.id.p02_rel_go_left).setOnClickListener(new View.OnClickListener() {//上一个
            @Override
            public void onClick(View v) {
                if (!isCanScroll) {
                    return;
                }
                int position = helper.getAdapterPosition() - 1;
                Logger.d("======" + position);
                getRecyclerView().smoothScrollToPosition(position);
                activity.switchToPosition(position);
            }
        });
        helper.getView(R.id.p02_rel_go_right).setOnClickListener(new View.OnClickListener() {//下一个
            @Override
            public void onClick(View v) {
                if (!isCanScroll) {
                    return;
                }
                int position = helper.getAdapterPosition() + 1;
                Logger.d("======" + position);
                getRecyclerView().smoothScrollToPosition(position);
                activity.switchToPosition(position);
            }
        });
        // The P02 lock tap has one extra guard compared with the other types.
        helper.getView(R.id.p02_img_lock_control).setOnClickListener(new View.OnClickListener() {//点击锁图片
            @Override
            public void onClick(View v) {
                if (isCanOpenLock) {
                    if (!activity.isBleEnable()) {
                        return;
                    }
                    // After the BLE check, a bean rejected by P02Service.cycleCanOpen gets the
                    // main_not_in_cycle toast, and neither the spinner nor the busy flag changes.
                    if (!P02Service.cycleCanOpen(lockBean)) {
                        ToastUtil.showToast(mContext, mContext.getString(R.string.main_not_in_cycle));
                        return;
                    }
                    ImageView img_point = helper.getView(R.id.p02_img_point);
                    startAdmin(helper, img_point);
                    isCanOpenLock = false;
                    // Sent only after the busy flag, BLE and cycle checks have all passed.
                    activity.openP02();
                } else {
                    ToastUtil.showToast(activity, activity.getString(R.string.control_to_fast));
                }
            }
        });

        // Send-card and card-manager both require the "card" flag for mdrole 5, 4 and 1, after the
        // share type "3" refusal.
        helper.getView(R.id.p02_rel_send_card).setOnClickListener(new View.OnClickListener() {//点击发卡
            @Override
            public void onClick(View v) {
                if (lockBean.getDsharetype() != null && lockBean.getDsharetype().equals("3")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 5 && !isHasPermission(lockBean, "card")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 4 && !isHasPermission(lockBean, "card")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 1 && !isHasPermission(lockBean, "card")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity, P02SendCardManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        // Same gating as send-card; only the target screen differs.
        helper.getView(R.id.p02_rel_car_manager).setOnClickListener(new View.OnClickListener() {//点击卡管理
            @Override
            public void onClick(View v) {

                if (lockBean.getDsharetype() != null && lockBean.getDsharetype().equals("3")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 5 && !isHasPermission(lockBean, "card")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 4 && !isHasPermission(lockBean, "card")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 1 && !isHasPermission(lockBean, "card")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity, P02CardsManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        // Same rule as the P01 user list: mdrole 5 is refused, and 4 and 1 need "adminuser". P02
        // has no admin-list handler.
        helper.getView(R.id.p02_rel_go_permission_user).setOnClickListener(new View.OnClickListener() {//点击授权
            @Override
            public void onClick(View v) {
                if (lockBean.getDsharetype() != null && lockBean.getDsharetype().equals("3")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 5) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 4 && !isHasPermission(lockBean, "adminuser")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                if (lockBean.getMdrole() == 1 && !isHasPermission(lockBean, "adminuser")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity, P02AuthListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                intent.putExtra("authType", "user");
                activity.startActivity(intent);
            }
        });
        // As with P01, records are refused only for share type "3".
        helper.getView(R.id.p02_rel_go_log).setOnClickListener(new View.OnClickListener() {//点击开锁记录
            @Override
            public void onClick(View v) {
                if (lockBean.getDsharetype() != null && lockBean.getDsharetype().equals("3")) {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                intent.setClass(activity, P02RecordActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * A1 state bind on the unprefixed ids, with the same steps as setStateBox.
     */
    private void setStateA1(BaseViewHolder holder, NetDeviceBean.DataBean lockBean) {
        TextView tv_lock_status = holder.getView(R.id.tv_lock_status);
        ImageView img_lock_control = holder.getView(R.id.img_lock_control);
        setLockState(lockBean, tv_lock_status, img_lock_control);
        if (lockBean.getStatus() == 0) {
            holder.setText(R.id.tv_lock_connect_status, activity.getString(R.string.connect_not));
        } else {
            holder.setText(R.id.tv_lock_connect_status, activity.getString(R.string.connected));
        }
        if (lockBean.getDpower() != null) {
            holder.setText(R.id.tv_battery, lockBean.getDpower().toString() + "%");
        } else {
            holder.setText(R.id.tv_battery, "");
        }

    }

    /**
     * A1 handlers: arrows, a lock tap that sends openA1Lock, three unguarded management screens,
     * and two screens limited to mdrole 1, 2 or 3.
     */
    private void setA1Listen(final BaseViewHolder helper, final NetDeviceBean.DataBean lockBean) {
        helper.getView(R.id.rel_go_left).setOnClickListener(new View.OnClickListener() {//上一个
            @Override
            public void onClick(View v) {
                if (!isCanScroll) {
                    return;
                }
                int position = helper.getAdapterPosition() - 1;
                Logger.d("======" + position);
                getRecyclerView().smoothScrollToPosition(position);
                activity.switchToPosition(position);
            }
        });
        helper.getView(R.id.rel_go_right).setOnClickListener(new View.OnClickListener() {//下一个
            @Override
            public void onClick(View v) {
                if (!isCanScroll) {
                    return;
                }
                int position = helper.getAdapterPosition() + 1;
                Logger.d("======" + position);
                getRecyclerView().smoothScrollToPosition(position);
                activity.switchToPosition(position);
            }
        });
        // Same busy-flag, BLE and spinner sequence as the other types, on the unprefixed
        // img_point.
        helper.getView(R.id.img_lock_control).setOnClickListener(new View.OnClickListener() {//点击锁图片
            @Override
            public void onClick(View v) {
                if (isCanOpenLock) {
                    if (!activity.isBleEnable()) {
                        return;
                    }
                    ImageView img_point = helper.getView(R.id.img_point);
                    startAdmin(helper, img_point);
                    isCanOpenLock = false;
                    activity.openA1Lock();
                } else {
                    ToastUtil.showToast(activity, activity.getString(R.string.control_to_fast));
                }

            }
        });

        // The password, card and fingerprint screens for A1 open for every role with the bean
        // under "lock".
        helper.getView(R.id.rel_user_manager_psw).setOnClickListener(new View.OnClickListener() {//点击密码管理
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, A1PswMangerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        helper.getView(R.id.rel_car_manager).setOnClickListener(new View.OnClickListener() {//点击卡管理
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, A1CardsManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        helper.getView(R.id.rel_user_finger).setOnClickListener(new View.OnClickListener() {//点击指纹管理
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, A1FingerManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        helper.getView(R.id.rel_send_psw).setOnClickListener(new View.OnClickListener() {//点击发送
            @Override
            public void onClick(View v) {
                // The temporary password screen is limited to mdrole 1, 2 or 3. It receives
                // individual fields rather than the bean.
                if (lockBean.getMdrole() == 1 || lockBean.getMdrole() == 2 || lockBean.getMdrole() == 3) {
                    Intent intent = new Intent();
                    intent.setClass(activity, A1TempPswActivity.class);
                    intent.putExtra("ukey", lockBean.getDpasskey());
                    intent.putExtra("did", lockBean.getDid());
                    intent.putExtra("mac", lockBean.getDmac());
                    intent.putExtra("dEndTime", String.valueOf(lockBean.getDendtime()));
                    // The share type is sent as text through String.valueOf, so a null share type
                    // arrives as the string "null".
                    intent.putExtra("type", String.valueOf(lockBean.getDsharetype()));

                    activity.startActivity(intent);
                } else {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                }
            }
        });
        // The authorization list uses the same mdrole 1, 2 or 3 rule as the temporary password
        // screen.
        helper.getView(R.id.rel_go_permission).setOnClickListener(new View.OnClickListener() {//点击授权
            @Override
            public void onClick(View v) {
                if (lockBean.getMdrole() == 1 || lockBean.getMdrole() == 2 || lockBean.getMdrole() == 3) {
                    Intent intent = new Intent();
                    intent.setClass(activity, A1AuthListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("lock", lockBean);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                }
            }
        });
        // Records need no role check and get the bean plus "mac".
        helper.getView(R.id.rel_go_log).setOnClickListener(new View.OnClickListener() {//点击开锁记录
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                intent.putExtra("mac", lockBean.getDmac());//mac地址
                intent.setClass(activity, A1RecordActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * G-lock state bind. It writes status, connection and battery to the glock_ ids, then shows
     * either the touch image or the open panel according to isGlockShowUI.
     */
    private void setStateGlock(BaseViewHolder helper, NetDeviceBean.DataBean lockBean) {
        TextView tv_lock_status = helper.getView(R.id.glock_tv_lock_state);
        ImageView img_lock_control = helper.getView(R.id.glock_img_open_img);
        setLockState(lockBean, tv_lock_status, img_lock_control);

        if (lockBean.getStatus() == 0) {
            helper.setText(R.id.glock_tv_lock_connect_status, activity.getString(R.string.connect_not));
        } else {
            helper.setText(R.id.glock_tv_lock_connect_status, activity.getString(R.string.connected));
        }
        if (lockBean.getDpower() != null) {
            helper.setText(R.id.glock_tv_battery, lockBean.getDpower().toString() + "%");
        } else {
            helper.setText(R.id.glock_tv_battery, "");
        }
        // Exactly one of the two views is visible: the open panel when isGlockShowUI is true, the
        // touch image otherwise. convertPayloads repeats this swap for the glockConnect payload.
        if (lockBean.isGlockShowUI()) {
            helper.getView(R.id.glock_img_touch).setVisibility(View.GONE);
            helper.getView(R.id.glock_open_rl).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.glock_img_touch).setVisibility(View.VISIBLE);
            helper.getView(R.id.glock_open_rl).setVisibility(View.GONE);
        }
    }

    /**
     * G-lock handlers: arrows, a lock tap that sends openGLock, an authorization screen and a
     * record screen.
     */
    private void setGlockListen(final BaseViewHolder helper, final NetDeviceBean.DataBean lockBean) {
        helper.getView(R.id.glock_rel_go_left).setOnClickListener(new View.OnClickListener() {//上一个
            @Override
            public void onClick(View v) {
                if (!isCanScroll) {
                    return;
                }
                int position = helper.getAdapterPosition() - 1;
                Logger.d("======" + position);
                getRecyclerView().smoothScrollToPosition(position);
                activity.switchToPosition(position);
            }
        });
        helper.getView(R.id.glock_rel_go_right).setOnClickListener(new View.OnClickListener() {//下一个
            @Override
            public void onClick(View v) {
                if (!isCanScroll) {
                    return;
                }
                int position = helper.getAdapterPosition() + 1;
                Logger.d("======" + position);
                getRecyclerView().smoothScrollToPosition(position);
                activity.switchToPosition(position);
            }
        });
        // The tappable view is glock_img_open_img, which sits in the open panel shown by
        // isGlockShowUI.
        helper.getView(R.id.glock_img_open_img).setOnClickListener(new View.OnClickListener() {//点击锁图片
            @Override
            public void onClick(View v) {
                if (isCanOpenLock) {
                    if (!activity.isBleEnable()) {
                        return;
                    }
                    ImageView img_point = helper.getView(R.id.glock_img_point);
                    startAdmin(helper, img_point);
                    isCanOpenLock = false;
                    // Issued only after the busy flag is cleared and the spinner on
                    // glock_img_point has started.
                    activity.openGLock();
                } else {
                    ToastUtil.showToast(activity, activity.getString(R.string.control_to_fast));
                }
            }
        });

        helper.getView(R.id.glock_rel_go_permission).setOnClickListener(new View.OnClickListener() {//点击授权
            @Override
            public void onClick(View v) {
                // Only mdrole 1 may open authorization here, and it reuses A1AuthListActivity with
                // the bean under "lock".
                if (lockBean.getMdrole() == 1) {
                    Intent intent = new Intent();
                    intent.setClass(activity, A1AuthListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("lock", lockBean);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else {
                    ToastUtil.showToast(activity, activity.getString(R.string.qx_error));
                }
            }
        });
        helper.getView(R.id.glock_rel_go_record).setOnClickListener(new View.OnClickListener() {//点击记录
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, GlockRecordActivity.class);
                // The record screen reads the bean under "lockBean", not "lock".
                intent.putExtra("lockBean", lockBean);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Offline cards share one listener across six views and dispatch on the clicked view's id.
     */
    private void setOffLineListen(final BaseViewHolder helper, final NetDeviceBean.DataBean lockBean) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One Intent is created per click and filled only by the branches that start an
                // activity. Arrow clicks leave it unused.
                Intent intent = new Intent();
                switch (v.getId()) {
                    // The arrow branches return early while isCanScroll is false, just like the
                    // separate arrow listeners of the other types.
                    case R.id.rel_go_left2:// 上一个
                        if (!isCanScroll) {
                            return;
                        }
                        int position = helper.getAdapterPosition() - 1;
                        Logger.d("======" + position);
                        getRecyclerView().smoothScrollToPosition(position);
                        activity.switchToPosition(position);
                        break;
                    case R.id.rel_go_right2:// 下一个
                        if (!isCanScroll) {
                            return;
                        }
                        // Same click-time computation as the left arrow, one step forward.
                        int position1 = helper.getAdapterPosition() + 1;
                        Logger.d("======" + position1);
                        getRecyclerView().smoothScrollToPosition(position1);
                        activity.switchToPosition(position1);
                        break;
                    // The temporary password screen gets did, mac, end time and share type as
                    // separate extras, plus the bean under "lockBean".
                    case R.id.rel_send_psw2:// 发送
                        intent.setClass(activity, OfflineLockTempPswActivity.class);
                        intent.putExtra("did", lockBean.getDid());
                        intent.putExtra("mac", lockBean.getDmac());
                        intent.putExtra("dEndTime", String.valueOf(lockBean.getDendtime()));
                        intent.putExtra("type", String.valueOf(lockBean.getDsharetype()));
                        intent.putExtra("lockBean", lockBean);
                        activity.startActivity(intent);
                        break;
                    // Authorization opens only for mdrole 1 or 2. It uses A1AuthListActivity with
                    // the bean under "lock", plus the same loose fields the A1 temporary password
                    // screen gets.
                    case R.id.rel_sq:// 授权
                        if (lockBean.getMdrole() == 1 || lockBean.getMdrole() == 2) {
                            intent.setClass(activity, A1AuthListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("lock", lockBean);
                            intent.putExtras(bundle);
                            intent.putExtra("ukey", lockBean.getDpasskey());
                            intent.putExtra("did", lockBean.getDid());
                            intent.putExtra("mac", lockBean.getDmac());
                            intent.putExtra("dEndTime", String.valueOf(lockBean.getDendtime()));
                            intent.putExtra("type", String.valueOf(lockBean.getDsharetype()));
                            activity.startActivity(intent);
                        } else {
                            ToastUtil.showToast(activity,
                                    activity.getString(R.string.qx_error));
                        }
                        break;
                    // The check-in password screen is not role-guarded and gets the same extras as
                    // the temporary password screen.
                    case R.id.rel_user_manager_psw2:// 入住密码
                        intent.setClass(activity,
                                OfflineLockRuzhuPswActivity.class);
                        intent.putExtra("did", lockBean.getDid());
                        intent.putExtra("mac", lockBean.getDmac());
                        intent.putExtra("dEndTime",
                                String.valueOf(lockBean.getDendtime()));
                        intent.putExtra("type",
                                String.valueOf(lockBean.getDsharetype()));
                        intent.putExtra("lockBean", lockBean);
                        activity.startActivity(intent);
                        break;
                    // The record screen gets the bean under "lock" and the MAC under "mac".
                    case R.id.rel_go_log2:// 记录
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("lock", lockBean);
                        intent.putExtras(bundle);
                        intent.putExtra("mac", lockBean.getDmac());
                        intent.setClass(activity, OfflineLockRecordActivity.class);
                        activity.startActivity(intent);
                        break;
                }
            }
        };
        // Each view must be registered here for its case above to be reachable.
        helper.getView(R.id.rel_go_left2).setOnClickListener(listener);
        helper.getView(R.id.rel_go_right2).setOnClickListener(listener);
        helper.getView(R.id.rel_send_psw2).setOnClickListener(listener);
        helper.getView(R.id.rel_user_manager_psw2).setOnClickListener(listener);
        helper.getView(R.id.rel_sq).setOnClickListener(listener);
        helper.getView(R.id.rel_go_log2).setOnClickListener(listener);
    }

    /**
     * Called from outside when a lock command finishes, so the next tap can get through. It does
     * not stop the spinner; stopAdmin does that.
     */
    public void setCanOpenLock(boolean canOpenLock) {
        isCanOpenLock = canOpenLock;
    }

    /**
     * Configures the shared animation for one indicator: 2000 ms per turn, linear speed and no
     * repeat count. Its listener starts the next turn when a turn ends, unless stopping was
     * requested.
     */
    private void intiAnimation(final ImageView img_point) {
        rotateAnimation.setDuration(2000);//执行时间
        // Keeps the end rotation after each turn, so the indicator does not snap back between
        // turns.
        rotateAnimation.setFillAfter(true);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);
        // Repetition comes from onAnimationEnd restarting the animation, not from a repeat count,
        // so isStopAnimation is checked once per turn.
        rotateAnimation.setRepeatCount(0);//次数
        // Replaces any listener set by an earlier start, so restarts always target the img_point
        // of the latest tap.
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With the flag set, the turn in progress finishes and no new turn starts. For
                // example, stopAdmin at 0.5 s stops the spin at the 2 s mark.
                if (isStopAnimation) {
                    Logger.d("=======isStopAnimation = true停止动画");
                    rotateAnimation.cancel();
                } else {
                    Logger.d("=======isStopAnimation = false动画继续");
                    rotateAnimation.setRepeatCount(0);
                    // Starting again from inside onAnimationEnd makes a loop of 2 s turns (two
                    // turns take 4 s) that lasts until stopAdmin is called.
                    img_point.startAnimation(rotateAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Starts the looping spin on the given indicator view.
     */
    private void startAdmin(BaseViewHolder helper, ImageView img_point) {
        // Cleared before configuring and starting, so a stopAdmin left over from an earlier
        // command does not end this spin after its first turn.
        isStopAnimation = false;
        intiAnimation(img_point);
        img_point.startAnimation(rotateAnimation);
    }

    /**
     * Requests the spin to stop at the end of the current turn rather than at once. It leaves
     * isCanOpenLock alone.
     */
    public void stopAdmin() {

        isStopAnimation = true;

    }

    /**
     * 设置锁是否开着的，和图片
     *
     * @param lockBean
     * @param tv_lock_status1
     * @param img_lock_control1
     */
    private void setLockState(NetDeviceBean.DataBean lockBean, TextView tv_lock_status1, ImageView img_lock_control1) {

        if (lockBean.getDnormalopen() == 1) {//常开
            tv_lock_status1.setText(activity.getString(R.string.set_text1));
            img_lock_control1.setImageResource(R.mipmap.unlock);//打开
        } else if (lockBean.getDnormalopen() == 0) {//关锁
            tv_lock_status1.setText(R.string.locked);
            img_lock_control1.setImageResource(R.mipmap.lock);//关门
        }
        // The final text and image follow isOpen. Open shows the unlock image, with set_text1 when
        // dnormalopen is 1 and the open text otherwise. Closed shows the locked text and the lock
        // image.
        if (lockBean.isOpen()) {
            if (lockBean.getDnormalopen() == 1) {//常开
                tv_lock_status1.setText(R.string.set_text1);
            } else {
                tv_lock_status1.setText(R.string.open);
            }
            img_lock_control1.setImageResource(R.mipmap.unlock);//打开
        } else {
            tv_lock_status1.setText(R.string.locked);
            img_lock_control1.setImageResource(R.mipmap.lock);//关门
        }
    }

    /**
     * 设置左右切换按钮是否可见
     *
     * @param lockBean
     */
    private void showLeftRight(NetDeviceBean.DataBean lockBean, RelativeLayout leftView, RelativeLayout rightView) {
        // Arrow visibility comes from the bean's stored position compared with the list size, not
        // from the adapter position. With three items, position 0 shows only the right arrow, 1
        // shows both, and 2 shows only the left. A single item hides both.
        if (getData().size() == 1) {//只有一个
            leftView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
        } else if (lockBean.getPosition() == 0) {
            leftView.setVisibility(View.GONE);
            rightView.setVisibility(View.VISIBLE);
        } else if (lockBean.getPosition() < getData().size() - 1) {
            leftView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
        } else {
            leftView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.GONE);
        }
    }

    /**
     * Turns off every card's arrows at once until enableRightLeft is called. The arrows stay
     * visible but ignore clicks.
     */
    public void disableRightLeft() {
        isCanScroll = false;
    }

    /**
     * Lets arrow clicks through again on all cards.
     */
    public void enableRightLeft() {
        isCanScroll = true;
    }
}
