/*
 * Runs a list of device commands strictly one after another, with each reply starting the next
 * command. startCommands binds, for each command code it recognises, one of this class's anonymous
 * listeners into the inherited listener field of the same type, hands this object to
 * CallbackRegistry, copies the list into mPendingQueue and starts the first entry. Each entry is
 * an IntRange whose min picks the action and whose max is the command code: 0 goes to sendCommand,
 * which pushes a payload taken from the DataManager, and 1 goes to requestCommand, which asks for
 * current values. Every listener forwards its reply to the same-named field of the separate
 * ResponseDispatcher given to the constructor, then polls and starts the next entry, so a command
 * leaves only after the previous one is answered. When the queue is empty the listener passes the
 * sequence number to the IpcCallback, and the public mCancelled flag stops the chaining without
 * stopping the forwarding.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 此单独模块为顺序发送命令而写，若需要其他命令发送顺序则需要修改后才可使用
 */
public class CommandDispatcher extends ResponseDispatcher {

	private static String TAG = "el";  // 标签

	// ResponseDispatcher，默认响应处理类
	private ResponseDispatcher mDispatcher = null;	
	// IpcCallback，默认命令处理类		
	private IpcCallback mDefaultHandler = null;
	private Context mContext = null;	// Context
	/**
	 * Public and read on every send and request. A blank value makes sendCommand and
	 * requestCommand return without sending anything. It is also the key used to look up the model
	 * name that picks between the 6410 and plain variants of codes 38 and 89.
	 */
	public String mAccountKey = null;  // 账号键值

	/**
	 * Holds the list from the last startCommands call. The queue is filled from it by reference,
	 * so both hold the same IntRange objects.
	 */
	private ArrayList<IntRange> mCommands = null;  // 命令队列
	/**
	 * Each entry has min 0 for a send or 1 for a request, and max for the command code. It is
	 * public, so code outside this class can read, reorder or drain what the callbacks start next.
	 */
	public Queue<IntRange> mPendingQueue = null;  // 命令对列
	/**
	 * Taken from getInstance in the constructor. sendCommand and requestCommand fetch it again
	 * only if this field has become null.
	 */
	private PacketBuilder mCommandSender = null;  // 包构造器

	/**
	 * Set on each bindListeners call and used only to hand this object over at the end of that
	 * method.
	 */
	private CallbackRegistry mRegistry = null;  // 回调注册对象

	private RosterManager mSettings = null;  // 用户资料管理对象
	/**
	 * Set by startCommands. sendCommand reads the payload field matching each code from it at send
	 * time, so later edits to this object are what goes out. While it is null, sendCommand sends
	 * nothing.
	 */
	private DataManager mResultHolder = null;  // 存储待发送数据对象,类似容器
	
	/**
	 * Public so that a caller can stop the chain. Once it is true, responses are still forwarded
	 * to mDispatcher, but no further queued command is sent and mDefaultHandler.onResult is not
	 * called. startCommands sets it back to false at the start of each run.
	 */
	public boolean mCancelled = false;  // mCancelled是否取消监听接口实例,是 = true, 反之 = false

	// 媒体设置指令监听接口实例（信息回调接口）
	private TimeWindowListener mMediaListener = new TimeWindowListener() {
		// Bound for command 38 when the model is not an isSnhBnModel one. Every response callback
		// in this class follows the same three steps in the same order. First it forwards the
		// payload to the matching listener on mDispatcher. Then it stops if mCancelled is set.
		// Otherwise it sends the next queued command, or, when the queue is empty, reports
		// completion through mDefaultHandler.onResult(seq). Because the forward comes before the
		// cancel check, a response that arrives after cancelling still reaches mDispatcher; only
		// the chaining to the next command stops.
		@Override
		public void onResponse(int seq, TimeWindowBlock mediaData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====TimeWindowListener======   filter = ").append(seq).append("   ,mediaData = ").append(mediaData);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				// The field is read when the reply arrives, so whatever listener mDispatcher holds
				// at that moment receives it. A null mDispatcher or a null field only skips the
				// forward; the chain still moves on.
				TimeWindowListener tempMediaListener = mDispatcher.timeWindowListener;	

				if (tempMediaListener != null) 
				{
					// 转发mediaData数据
					tempMediaListener.onResponse(seq, mediaData);
				}
				
			}
			
			// 跳出监听
			if (mCancelled)
				return;

			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0)
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();

				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				// The entry is removed before its command starts, so the next reply sees the entry
				// after it. For example, with queue [(0, 38), (1, 89)] this poll takes (0, 38) and
				// calls sendCommand(38), and (1, 89) waits for the reply to that send.
				switch (type) 
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            // Any other type drops the polled entry without starting a command. Nothing is
		            // then in flight for it, so the remaining entries stay queued and onResult is
		            // not called from this callback.
		            default:
	
		                break;
				}

			} 
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}

		}
	};

	// 媒体设置指令监听接口实例（信息回调接口）6410
	private TimerListener mMediaListener6410 = new TimerListener() 
	{
		// Bound instead of mMediaListener for command 38 when CameraUtils.isSnhBnModel is true for
		// the account's model. This matches the TimerBlock payload that sendCommand(38) sends for
		// such models. Replies are forwarded to mDispatcher.timerListener.
		@Override
		public void onResponse(int seq, TimerBlock mediaData6410) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====TimerListener======   filter = ").append(seq).append("   ,mediaData6410 = ").append(mediaData6410);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				TimerListener tempMediaListener = mDispatcher.timerListener;	

				if (tempMediaListener != null) 
				{	
					// 转发mediaData6410数据
					tempMediaListener.onResponse(seq, mediaData6410);
				}
				
			}
			
			// 跳出监听
			if (mCancelled)
				return;

			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;
				
				// Same dispatch as the other listeners: pack.min chooses sendCommand (0) or
				// requestCommand (1), and pack.max is the code. The chaining order is therefore
				// fixed entirely by the order of the list given to startCommands.
				switch (type) 
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:
	
		                break;
				}

			} 
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}
		}
	};

	// 监测设置指令监听接口实例（信息回调接口）
	private FlagRecordListener mVaListener = new FlagRecordListener() 
	{
		// Bound for command 89 on models where CameraUtils.isSnhBnModel is false. In that case
		// sendCommand(89) sends mResultHolder.flagRecord, and the reply goes on to
		// mDispatcher.flagRecordListener.
		@Override
		public void onResponse(int seq, FlagRecord vaData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====FlagRecordListener======   filter = ").append(seq).append("   ,vaData = ").append(vaData);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				FlagRecordListener tempVaListener = mDispatcher.flagRecordListener;	

				if (tempVaListener != null) 
				{	
					// 转发vaData数据
					tempVaListener.onResponse(seq, vaData);
				}

			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type) 
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:
	
		                break;
				}

			} 
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}
		}
	};

	// 监测设置指令监听接口实例（信息回调接口）6410
	private IpcConfigListener mVaListener6410 = new IpcConfigListener() 
	{
		// Counterpart of mVaListener for command 89 on isSnhBnModel models, paired with the
		// ipcConfigRecord payload in sendCommand, and forwarding to mDispatcher.ipcConfigListener.
		// Binding assigns one of the two fields for each 89 entry, chosen by the model name read
		// at that moment.
		@Override
		public void onResponse(int seq, IpcConfigRecord vaData6410) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====IpcConfigListener======   filter = ").append(seq).append("   ,vaData6410 = ").append(vaData6410);

			// 转发给响应处理类
			if (mDispatcher != null) 
			{
				IpcConfigListener tempVaListener = mDispatcher.ipcConfigListener;
				
				if (tempVaListener != null) 
				{
					// 转发vaData6410数据
					tempVaListener.onResponse(seq, vaData6410);
				}
				
			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;
				
				switch (type) 
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:
	
		                break;
				}

			} 
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}
		}
	};

	// Cmos设置指令监听接口实例（信息回调接口）
	private ArmingListener mCmosListener = new ArmingListener() 
	{
		// Handles replies for code 154. The matching send reads mResultHolder.armingBlock, and the
		// reply reaches mDispatcher.armingListener before the next entry starts.
		@Override
		public void onResponse(int seq, ArmingBlock cmosData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====ArmingListener======   filter = ").append(seq).append("   ,cmosData = ").append(cmosData);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				ArmingListener tempCmosListener = mDispatcher.armingListener;	

				if (tempCmosListener != null) 
				{
					// 转发cmosData数据
					tempCmosListener.onResponse(seq, cmosData);
				}

			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type) 
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:
	
		                break;
				}

			} 
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}
		}
	};
	
	// 谷歌设置指令监听接口实例（信息回调接口）
	private SwitchListener mGoogleListener = new SwitchListener() 
	{
		// Handles replies for code 155, whose send case reads mResultHolder.switchBlock. The
		// forward target is mDispatcher.switchListener.
		@Override
		public void onResponse(int seq, SwitchBlock googleData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====SwitchListener======   filter = ").append(seq).append("   ,googleData = ").append(googleData);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{
				SwitchListener tempGoogleListener = mDispatcher.switchListener;

				if (tempGoogleListener != null)
				{
					// 转发googleData数据
					tempGoogleListener.onResponse(seq, googleData);
				}

			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type) 
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:
	
		                break;
				}

			} 
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}

		}	
	};
	
	// 油管设置指令监听接口实例（信息回调接口）
	private ConfigStringListener mYoutubeListener = new ConfigStringListener() 
	{
		// Handles replies for code 156. sendCommand(156) and sendCommand(1002) both read
		// mResultHolder.configStringRecord, but 1002 replies arrive on mYoutubeConfigListener, a
		// different listener type with the same payload type.
		@Override
		public void onResponse(int seq, ConfigStringRecord youtubeData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====ConfigStringListener======   filter = ").append(seq).append("   ,youtubeData = ").append(youtubeData);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				ConfigStringListener tempYoutubeListener = mDispatcher.configStringListener;	

				if (tempYoutubeListener != null) 
				{
					// 转发youtubeData数据
					tempYoutubeListener.onResponse(seq, youtubeData);
				}

			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type) 
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:
	
		                break;
				}

			} 
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}

		}	
	};
	
	// 谷歌硬盘设置指令监听接口实例（信息回调接口）
	private PowerListener mGDriveListener = new PowerListener() 
	{
		// Handles replies for code 165. The send for that code reads mResultHolder.powerBlock, and
		// the reply is forwarded to mDispatcher.powerListener.
		@Override
		public void onResponse(int seq, PowerBlock gDriveData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====PowerListener======   filter = ").append(seq).append("   ,gDriveData = ").append(gDriveData);

			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				PowerListener tempGDriveListener = mDispatcher.powerListener;	

				if (tempGDriveListener != null) 
				{	
					// 转发gDriveData数据
					tempGDriveListener.onResponse(seq, gDriveData);
				}

			}

			// 跳出监听
			if(mCancelled) 
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0)
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type) 
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						 // 请求信息
						requestCommand(cmd);
						break;
	
		            default:
	
		                break;
				}
			} 
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}
		}
	};
	
	// 谷歌硬盘Pin设置指令监听接口实例（信息回调接口）
	private RecordListener mGDrivePinListener = new RecordListener() 
	{
		// Handles replies for code 167. The send reads mResultHolder.recordBlock, and forwarding
		// goes to mDispatcher.recordListener.
		@Override
		public void onResponse(int seq, RecordBlock gDrivePinData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====RecordListener======   filter = ").append(seq).append("   ,gDrivePinData = ").append(gDrivePinData);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				RecordListener tempGDrivePinListener = mDispatcher.recordListener;	

				if (tempGDrivePinListener != null) 
				{
					// 转发gDrivePinData数据
					tempGDrivePinListener.onResponse(seq, gDrivePinData);
				}

			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type) 
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:
	
		                break;
				}

			} 
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}

		}	
	};
	
    // 获取校验地址命令监听接口实例（信息回调接口）
	private BlobListener mGDriveAuthUrlListener = new BlobListener() 
	{
		// Handles replies for code 166, which has no case in sendCommand. A (0, 166) entry
		// therefore sends nothing, and only a (1, 166) entry, sent as requestGetPacket(166, 0,
		// key), puts a packet out for this code.
		@Override
		public void onResponse(int seq, BlobBlock gDriveAuthUrlData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====BlobListener======   filter = ").append(seq).append("   ,gDriveAuthUrlData = ").append(gDriveAuthUrlData);

			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				BlobListener tempGDriveAuthUrlListener = mDispatcher.blobListener;	

				if (tempGDriveAuthUrlListener != null) 
				{	
					// 转发gDriveAuthUrlData数据
					tempGDriveAuthUrlListener.onResponse(seq, gDriveAuthUrlData);
				}

			}

			// 跳出监听
			if (mCancelled) 
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0)
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type)
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;

		            default:
	
		                break;
				}

			} 
			else
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}

		}	
	};
	
	// 照片设置指令监听接口实例（信息回调接口）
	private LabelListener mPicasaListener = new LabelListener() 
	{
		// Bound for both 157 and 1003. Requests for either code go out through the static
		// PacketBuilder.sendPacketWithSuffix. Sends read mResultHolder.labelBlock and pass the
		// model name to sendPacket.
		@Override
		public void onResponse(int seq, LabelBlock picasaData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====LabelListener======   filter = ").append(seq).append("   ,picasaData = ").append(picasaData);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{
				LabelListener tempPicasaListener = mDispatcher.labelListener;	

				if (tempPicasaListener != null) 
				{						
					// 转发picasaData数据
					tempPicasaListener.onResponse(seq, picasaData);
				}

			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0)
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type) 
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:
		
		                break;
				}

			} 
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}

		}	
	};
	
	// 系统设置指令监听接口实例（信息回调接口）
	private DeviceInfoListener mSystemListener = new DeviceInfoListener() 
	{
		// Handles replies for code 24; sendCommand(24) sends mResultHolder.deviceInfoRecord. For
		// example, a list [(1, 24), (0, 24)] first requests 24, and once that request is answered
		// this callback sends the stored record.
		@Override
		public void onResponse(int seq, DeviceInfoRecord systemData6410) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====DeviceInfoListener======   filter = ").append(seq).append("   ,systemData6410 = ").append(systemData6410);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				DeviceInfoListener tempSystemListener = mDispatcher.deviceInfoListener;	

				if (tempSystemListener != null) 
				{	
					// 转发systemData6410数据
					tempSystemListener.onResponse(seq, systemData6410);
				}

			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type) 
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:
	
		                break;
				}

			} 
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}

		}	
	};
	
	// 网络设置指令监听接口实例（信息回调接口）
	private CredentialListener mNetworkListener = new CredentialListener() 
	{
		// Handles replies for code 15, which has no send case, so only request entries put a
		// packet out for it. Replies are forwarded to mDispatcher.credentialListener.
		@Override
		public void onResponse(int seq, CredentialBlock networkData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====CredentialListener======   filter = ").append(seq).append("   ,networkData = ").append(networkData);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				CredentialListener tempNetworkListener = mDispatcher.credentialListener;	

				if (tempNetworkListener != null) 
				{	
					// 转发networkData数据
					tempNetworkListener.onResponse(seq, networkData);
				}

			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type) 
				{
					case 0:   // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:

		                break;
				}

			} 
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}

		}	
	};
	
	// 无线设置指令监听接口实例（信息回调接口）
	private ChannelListListener mWirelessListener = new ChannelListListener() 
	{
		// Handles replies for code 151. Like 15, it has no send case, so a type-0 entry for it
		// sends nothing.
		@Override
		public void onResponse(int seq, ChannelListReader wirelessData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====ChannelListListener======   filter = ").append(seq).append("   ,wirelessData = ").append(wirelessData);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				ChannelListListener tempWirelessListener = mDispatcher.channelListListener;	

				if (tempWirelessListener != null) 
				{
					// 转发wirelessData数据
					tempWirelessListener.onResponse(seq, wirelessData);
				}

			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type) 
				{
					case 0:   // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:    // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:
	
		                break;
				}

			}
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}

		}	
	};

	// 无线设置指令监听接口实例（信息回调接口）6410
	private ModelChannelListListener mWirelessListener6410 = new ModelChannelListListener() 
	{
		// Handles replies for code 1010, which is also request-only. It fills
		// modelChannelListListener, a separate field from the one mWirelessListener uses.
		@Override
		public void onResponse(int seq, ModelChannelListReader wirelessData6410) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====ModelChannelListListener======   filter = ").append(seq).append("   ,wirelessData6410 = ").append(wirelessData6410);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				ModelChannelListListener tempWirelessListener = mDispatcher.modelChannelListListener;	

				if (tempWirelessListener != null) 
				{
					// 转发wirelessData6410数据
					tempWirelessListener.onResponse(seq, wirelessData6410);
				}

			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type) 
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:
	
		                break;
				}

			}
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}

		}	
	};
	
	// 用户设置指令监听接口实例（信息回调接口）
	private DeviceNameListener mUserListener = new DeviceNameListener() 
	{
		// Handles replies for code 25 and forwards the extra String argument unchanged. The queued
		// code is named cmd2 because the parameter already uses cmd, and Java does not let a local
		// in the method body redeclare a parameter name. Code 25 has no send case; its request
		// goes out as a chat message in requestCommand.
		@Override
		public void onResponse(int seq, String cmd, DeviceNameRecord userData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====DeviceNameListener======   filter = ").append(seq).append("   ,userData = ").append(userData);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				DeviceNameListener tempUserListener = mDispatcher.deviceNameListener;	

				if (tempUserListener != null) 
				{
					// 转发userData数据
					tempUserListener.onResponse(seq, cmd, userData);
				}

			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd2 = pack.max;

				// A (0, 25) entry reaching sendCommand falls into its default branch and sends
				// nothing.
				switch (type) 
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd2);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd2);
						break;
	
		            default:
	
		                break;
				}

			}
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}

		}	
	};
	
	// 时间设置指令监听接口实例（信息回调接口）
	private ConfigListener mDateTimeListener = new ConfigListener() 
	{
		// Handles replies for code 18, whose send reads mResultHolder.configBlock. Replies are
		// forwarded to mDispatcher.configListener.
		@Override
		public void onResponse(int seq, ConfigBlock timeData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====ConfigListener======   filter =    ,timeData = ").append(timeData);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				ConfigListener tempDateTimeListener = mDispatcher.configListener;	

				if (tempDateTimeListener != null)
				{
					// 转发timeData数据
					tempDateTimeListener.onResponse(seq, timeData);
				}

			}
			
			// 跳出监听
			if (mCancelled)
				return;

			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd2 = pack.max;

				switch (type) 
				{
					case 0:   // 发送标志
						// 发送信息
						sendCommand(cmd2);
						break;
	
					case 1:   // 请求标志
						// 请求信息
						requestCommand(cmd2);
						break;
	
		            default:
	
		                break;
				}

			} 
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}

		}	
	};
	
	// 记录设置指令监听接口实例（信息回调接口）
	private FlagBlockListener mRecordListener = new FlagBlockListener() 
	{
		// Bound for 46 and 1022 alike, so a reply for either code lands here. sendCommand uses
		// sendPacketAlt for 46 and sendPacket for 1022, both with mResultHolder.flagBlock.
		@Override
		public void onResponse(int seq, FlagBlock recordData6410) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====FlagBlockListener======   filter = ").append(seq).append("   ,recordData6410 = ").append(recordData6410);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				FlagBlockListener tempRecordListener = mDispatcher.flagBlockListener;

				if (tempRecordListener != null) 
				{
					// 转发recordData6410数据
					tempRecordListener.onResponse(seq, recordData6410);
				}

			}

			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type) 
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1: // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:
	
		                break;
				}
			} 
			else
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}

		}	
	};
	
	// 用户资料设置指令监听接口实例（信息回调接口）
	private ChannelListener mProfileListener = new ChannelListener() 
	{
		// Handles replies for code 36, whose send reads mResultHolder.channelBlock. The forward
		// goes to mDispatcher.channelListener.
		@Override
		public void onResponse(int seq, ChannelBlock profileData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====ChannelListener======   filter = ").append(seq).append("   ,profileData = ").append(profileData);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				ChannelListener tempProfileListener = mDispatcher.channelListener;	

				if (tempProfileListener != null) 
				{
					// 转发profileData数据
					tempProfileListener.onResponse(seq, profileData);
				}

			}
			
			// 跳出监听
			new StringBuilder("isCancel = ").append(mCancelled);
			if (mCancelled)
			{
				return;
			}
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{	
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type) 
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
			        default:
	
			            break;
				}

			} 
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}

		}	
	};
	
	// 连续设置指令监听接口实例（信息回调接口）
	private ReadyListener mContinuousListener = new ReadyListener() 
	{
		// Handles replies for code 94, whose send reads mResultHolder.readyBlock.
		@Override
		public void onResponse(int seq, ReadyBlock configurationData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====ReadyListener======   filter = ").append(seq).append("   ,configuationData = ").append(configurationData);

			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				ReadyListener tempContinuousListener = mDispatcher.readyListener;	

				if (tempContinuousListener != null) 
				{
					// 转发configurationData数据
					tempContinuousListener.onResponse(seq, configurationData);
				}

			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type) 
				{
					case 0:   // 发送标志

						 // 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
			        default:
	
			            break;
				}

			} 
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}

		}	
	};
	
	// 取消设置指令监听接口实例（信息回调接口）
    private ResultListener mCancelListener = new ResultListener() 
    {
		// Handles replies for code 50, which carry only the sequence number. sendCommand(50) calls
		// sendCommand50 with no payload, yet it still returns early while mResultHolder is null.
		@Override
        public void onResponse(int seq) 
		{
			// 转发给响应处理类
            if (mDispatcher != null) 
            {            
                // If this field is unset, only the forward is skipped; the next queued entry still
                // starts.
                ResultListener tempCancelListener = mDispatcher.resultListener;
                
                if (tempCancelListener != null) 
                {
					// 无数据设置
                	tempCancelListener.onResponse(seq);
                }

            }

			// 跳出监听
            if (mCancelled)
                return;
            
			// 如果待发命令队列元素不为零
            if (mPendingQueue != null && mPendingQueue.size() != 0)
            {
				// 弹出顶上元素
	            IntRange pack = mPendingQueue.poll();
	            // 获取顶上元素键值
	            int type = pack.min;
	            // 获取顶上元素内容
	            int cmd = pack.max;
	            
	            switch (type) 
	            {
		            case 0:   // 发送标志
		                // 发送信息
		            	sendCommand(cmd);
		                break;
		
		            case 1:   // 请求标志
		                // 请求信息
		            	requestCommand(cmd);
		                break;
		
		            default:
		
		                break;
	            }

            } 
            else 
            {
            	// 默认处理类命令监听
            	mDefaultHandler.onResult(seq);
            }
        }
    };

	// 图片设置指令监听接口实例（信息回调接口）
    private StatusListener mImageListener = new StatusListener() 
    {
		// Handles replies for code 80, whose send reads mResultHolder.statusBlock.
		@Override
		public void onResponse(int seq, StatusBlock imageData6410) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====StatusListener======   filter = ").append(seq).append("   ,imageData6410 = ").append(imageData6410);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				StatusListener tempImageListener = mDispatcher.statusListener;	

				if (tempImageListener != null) 
				{
					// 转发imageData6410数据
					tempImageListener.onResponse(seq, imageData6410);
				}
				
			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type) 
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:
	
		                break;
				}

			} 
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}

		}	
	};

	// Ad设置指令监听接口实例（信息回调接口）
	private ModeListener mAdListener = new ModeListener() 
	{
		// Handles replies for code 149, whose send reads mResultHolder.modeBlock.
		@Override
		public void onResponse(int seq, ModeBlock adData6410) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====ModeListener======   filter = ").append(seq).append("   ,adData6410 = ").append(adData6410);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				ModeListener tempAdListener = mDispatcher.modeListener;	

				if (tempAdListener != null) 
				{
					// 转发adData6410数据
					tempAdListener.onResponse(seq, adData6410);
				}
				
			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0)
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max; 

				switch (type)
				{
					case 0:   // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1: // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:
	
		                break;
				}

			} 
			else
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}

		}	
	};

	// 视频设置指令监听接口实例（信息回调接口）
	private AlarmFlagListener mVideoListener = new AlarmFlagListener() 
	{
		// Handles replies for code 101, which has no send case, so only a request entry produces a
		// packet.
		@Override
		public void onResponse(int seq, AlarmFlagRecord videoData6410) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====AlarmFlagListener======   filter = ").append(seq).append("   ,videoData6410 = ").append(videoData6410);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				AlarmFlagListener tempVideoListener = mDispatcher.alarmFlagListener;	

				if (tempVideoListener != null) 
				{
					// 转发videoData6410数据
					tempVideoListener.onResponse(seq, videoData6410);
				}

			}
			
			// 跳出监听       
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0)
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;
				
				switch (type) 
				{
					case 0:  // 发送标志
						 // 发送信息
						sendCommand(cmd);
						break;
	
					case 1: // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:
	
		                break;
				}

			} 
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}
		}
	};

	// Xmpp设置指令监听接口实例（信息回调接口）
	private EnabledFlagListener mXmppConfigListener = new EnabledFlagListener() 
	{
		// Handles replies for code 1001, whose send reads mResultHolder.enabledFlagRecord.
		@Override
		public void onResponse(int seq, EnabledFlagRecord xmppData6410) 
		{	
			// 组装日志信息（未输出）
			new StringBuilder("=====EnabledFlagListener======   filter = ").append(seq).append("   ,xmppData6410 = ").append(xmppData6410);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				EnabledFlagListener tempXmppConfigListener = mDispatcher.enabledFlagListener;	

				if (tempXmppConfigListener != null) 
				{
					// 转发xmppData6410数据
					tempXmppConfigListener.onResponse(seq, xmppData6410);
				}
				
			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0)
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;
				
				switch (type) 
				{
					case 0:   // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
			        default:
	
			            break;
				}
			}
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}
		}
	};
	
	// Youtube配置指令监听接口实例（信息回调接口）
	private ConfigStringAltListener mYoutubeConfigListener = new ConfigStringAltListener()
	{
		// Handles replies for code 1002. Its send uses sendPacketSelect with the model name on the
		// same configStringRecord that code 156 sends through sendPacket.
		@Override
		public void onResponse(int seq, ConfigStringRecord youtubeData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====ConfigStringAltListener======   filter = ").append(seq).append("   ,youtubeData = ").append(youtubeData);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				ConfigStringAltListener tempYoutubeConfigListener = mDispatcher.configStringAltListener;	

				if (tempYoutubeConfigListener != null) 
				{
					// 转发youtubeData数据
					tempYoutubeConfigListener.onResponse(seq, youtubeData);
				}
				
			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;
				
				switch (type)
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:   // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
			        default:
	
			            break;
				}

			}
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);	
			}
		}	
	};
	
	// 网络设置指令监听接口实例（信息回调接口）6410
	private OptionListener mNetworkListener6410 = new OptionListener() 
	{
		// Handles replies for code 1008. It has no send case, so only request entries produce a
		// packet.
		@Override
		public void onResponse(int seq, OptionBlock networkData6410) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====OptionListener======   filter = ").append(seq).append("   ,networkData6410 = ").append(networkData6410);
			
			// 转发给响应处理类
			if (mDispatcher != null)
			{
				OptionListener tempNetworkListener = mDispatcher.optionListener;
				
				if (tempNetworkListener != null) 
				{
					// 转发networkData6410数据
					tempNetworkListener.onResponse(seq, networkData6410);
				}
			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type) 
				{
					case 0:     // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:   // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
			        default:
	
			            break;
				}

			} 
			else 
			{ 
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}
		}
	};
	
	// 联网设置指令监听接口实例（信息回调接口）6410
	private ProfileListener mIfExListener6410 = new ProfileListener() 
	{
		// Handles replies for code 1009, which is also request-only.
		@Override
		public void onResponse(int seq, ProfileBlock ifExData6410) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====ProfileListener======   filter = ").append(seq).append("   ,ifExData6410 = ").append(ifExData6410);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				ProfileListener tempIfExListener = mDispatcher.profileListener;	

				if (tempIfExListener != null) 
				{
					// 转发ifExData6410数据
					tempIfExListener.onResponse(seq, ifExData6410);
				}

			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;
				
				switch (type)
				{
					case 0:   // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:   // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
					default:
	
						break;
				}
			}
			else
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}
		}
	};
	
	// 无线设置指令监听接口实例（信息回调接口）6410
	private HashListener mDot11Listener6410 = new HashListener() 
	{
		// Handles replies for code 1014, which is request-only. Replies are forwarded to
		// mDispatcher.hashListener.
		@Override
		public void onResponse(int seq, HashBlock dot11Data6410) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====HashListener======   filter = ").append(seq).append("   ,dot11Data6410 = ").append(dot11Data6410);
			
			// 转发给响应处理类
			if (mDispatcher != null)
			{
				HashListener tempDot11Listener = mDispatcher.hashListener;
				
				if (tempDot11Listener != null) 
				{
					// 转发dot11Data6410数据
					tempDot11Listener.onResponse(seq, dot11Data6410);
				}
			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type) 
				{
					case 0:   // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
			        default:
	
			            break;
				}

			} 
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}
		}
	};
	
	// 当前接口设置指令监听接口实例（信息回调接口）
	private DeviceConfigListener mCurrentInterfaceListener = new DeviceConfigListener() 
	{
		// Handles replies for code 1016, which is request-only. The payload arrives as a
		// SerialBlock even though the listener type is DeviceConfigListener.
		@Override
		public void onResponse(int seq, SerialBlock currentInterfaceData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====DeviceConfigListener======   filter = ").append(seq).append("   ,currentInterfaceData = ").append(currentInterfaceData);
			
			// 转发给响应处理类
			if (mDispatcher != null)
			{
				DeviceConfigListener tempCurrentInterfaceListener = mDispatcher.deviceConfigListener;

				if (tempCurrentInterfaceListener != null) 
				{
					// 转发currentInterfaceData数据
					tempCurrentInterfaceListener.onResponse(seq, currentInterfaceData);
				}
			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type)
				{
					case 0:   // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:   // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
					default:
	
						break;
				}

			}
			else
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}
		}
	};

	// 存储设置指令监听接口实例（信息回调接口）
	private NameListener mStorageListener = new NameListener() 
	{
		// Handles replies for code 45, which is request-only. Replies are forwarded to
		// mDispatcher.nameListener.
		@Override
		public void onResponse(int seq, NameRecord storageData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====NameListener======   filter = ").append(seq).append("   ,storageData = ").append(storageData);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				NameListener tempStorageListener = mDispatcher.nameListener;	

				if (tempStorageListener != null) 
				{
					// 转发storageData数据
					tempStorageListener.onResponse(seq, storageData);
				}

			}
			
			// 跳出监听
			if (mCancelled)
				return;

			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type)
				{
					case 0:   // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
		
					case 1:   // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:
	
		                break;
				}

			}
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}
		}
	};

	// 取消存储设置指令监听接口实例（信息回调接口）
    private ReplyListener mStorageCancelListener = new ReplyListener() 
    {
		// Handles replies for code 150, which carry only the sequence number. Code 150 has no send
		// case, so only a request entry starts it.
		@Override
        public void onResponse(int seq) 
		{
            // 转发给响应处理类
            if (mDispatcher != null) 
            {
                ReplyListener tempStorageCancelListener = mDispatcher.replyListener;
                
                if (tempStorageCancelListener != null)
                {
					 //无数据设置
                	tempStorageCancelListener.onResponse(seq);
                }
                
            }
            
			// 跳出监听
            if (mCancelled)
                return;
            
            // 如果待发命令队列元素不为零
            if (mPendingQueue != null && mPendingQueue.size() != 0) 
            {
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;
				
				switch (type) 
				{
					case 0:  // 发送标志
						 // 发送信息
						sendCommand(cmd);
						break;
			
					case 1:  // 请求标志
						 // 请求信息
						requestCommand(cmd);
						break;
		
		            default:
		
		                break;
				}

            } 
            else 
            {
            	 // 默认处理类命令监听
            	mDefaultHandler.onResult(seq);
            }
        }
	};

	// 取消搜索录像文件设置指令监听接口实例（信息回调接口）
    private ResponseCodeListener mRecordSearchCancelListener = new ResponseCodeListener() 
    {
		// Handles replies for code 1011, which carry only the sequence number. Code 1011 has no
		// send case either.
		@Override
        public void onResponse(int seq) 
		{
			// 转发给响应处理类
            if (mDispatcher != null) 
            {            
                ResponseCodeListener tempRecordSearchCancelListener = mDispatcher.responseCodeListener;
                
                if (tempRecordSearchCancelListener != null) 
                {
                	// 无数据设置
                	tempRecordSearchCancelListener.onResponse(seq);
                }
                
            }
            
			// 跳出监听
            if (mCancelled)
                return;
        
			// 如果待发命令队列元素不为零
            if (mPendingQueue != null && mPendingQueue.size() != 0) 
            {
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;
	
				switch (type)
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
		
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
		
		            default:
		
		                break;
				}
            }
            else
            {
                // 默认处理类命令监听
            	mDefaultHandler.onResult(seq);
            }

        }
    };

	// 搜索录像文件设置指令监听接口实例（信息回调接口）
	private TimeLineAltListener mRecordSearchListener = new TimeLineAltListener() 
	{
		// Handles replies for code 47. This listener and mRecordSearchDetailListener (code 59)
		// both receive RecordSearchPayload but are bound to different fields, timeLineAltListener
		// and timeLineListener. A list can therefore chain 47 and 59, and each reply reaches its
		// own forward target.
		@Override
		public void onResponse(int seq, RecordSearchPayload recordSearchData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====TimeLineAltListener======   filter = ").append(seq).append("   ,recordSearchData = ").append(recordSearchData);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				TimeLineAltListener tempRecordSearchListener = mDispatcher.timeLineAltListener;	

				if (tempRecordSearchListener != null) 
				{	
					// 转发recordSearchData数据
					tempRecordSearchListener.onResponse(seq, recordSearchData);
				}

			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max; 
				
				switch (type) 
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:
	
		                break;
				}

			} 
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}
		}
	};

	// 搜索录像文件详细信息设置指令监听接口实例（信息回调接口）
	private TimeLineListener mRecordSearchDetailListener = new TimeLineListener() 
	{
		// Handles replies for code 59, which is request-only.
		@Override
		public void onResponse(int seq, RecordSearchPayload recordSearchData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====TimeLineListener======   filter = ").append(seq).append("   ,recordSearchData = ").append(recordSearchData);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				TimeLineListener tempRecordSearchDetailListener = mDispatcher.timeLineListener;	

				if (tempRecordSearchDetailListener != null) 
				{
					// 转发recordSearchData数据
					tempRecordSearchDetailListener.onResponse(seq, recordSearchData);
				}
				
			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type) 
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:  // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:
	
		                break;
				}

			}
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}
		}
	};

	// 时间搜索文件设置指令监听接口实例（信息回调接口）
	private CounterListener mTimeSearchListener = new CounterListener()
	{
		// Handles replies for code 152, which is request-only.
		@Override
		public void onResponse(int seq, CounterBlock continuousData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====CounterListener======   filter = ").append(seq).append("   ,continuousData = ").append(continuousData);
			
			// 转发给响应处理类
			if (mDispatcher != null) 
			{	
				CounterListener tempTimeSearchListener = mDispatcher.counterListener;	

				if (tempTimeSearchListener != null) 
				{
					// 转发continuousData数据
					tempTimeSearchListener.onResponse(seq, continuousData);
				}

			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type)
				{
					case 0:   // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1: // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:
	
		                break;
				}

			}
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}
		}
	};

	// 时间搜索文件详细信息设置指令监听接口实例（信息回调接口）
	private StartTimeListener mTimeSearchDetailListener = new StartTimeListener() 
	{
		// Handles replies for code 153, which is request-only. When the reply to the last entry
		// lands in any listener, the empty queue sends seq to mDefaultHandler.onResult, which is
		// how a run ends.
		@Override
		public void onResponse(int seq, StartTimeTable timeSearchDetailData) 
		{
			// 组装日志信息（未输出）
			new StringBuilder("=====StartTimeListener======   filter = ").append(seq).append("   ,timeSearchDetailData = ").append(timeSearchDetailData);
			
			// 转发给响应处理类
			if (mDispatcher != null)
			{
				StartTimeListener tempTimeSearchDetailListener = mDispatcher.startTimeListener;
				
				if (tempTimeSearchDetailListener != null)
				{
					// 转发timeSearchDetailData数据
					tempTimeSearchDetailListener.onResponse(seq, timeSearchDetailData);
				}
			}
			
			// 跳出监听
			if (mCancelled)
				return;
			
			// 如果待发命令队列元素不为零
			if (mPendingQueue != null && mPendingQueue.size() != 0) 
			{
				// 弹出顶上元素
				IntRange pack = mPendingQueue.poll();
				// 获取顶上元素键值
				int type = pack.min;
				// 获取顶上元素内容
				int cmd = pack.max;

				switch (type)
				{
					case 0:  // 发送标志
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1: // 请求标志
						// 请求信息
						requestCommand(cmd);
						break;
	
		            default:
	
		                break;
				}

			}
			else 
			{
				// 默认处理类命令监听
				mDefaultHandler.onResult(seq);
			}
		}
	};

	// CommandDispatcher构造函数
	public CommandDispatcher(IpcCallback defaultHandler, ResponseDispatcher dispatchHandler, Context context, String mAccount) 
	{
		// Both helpers come from getInstance. Only PacketBuilder is re-fetched later, when the
		// field is found null.
		mCommandSender = PacketBuilder.getInstance();  // 包构造器
		mSettings = RosterManager.getInstance();  // 用户资料管理对象
		// ConcurrentLinkedQueue lets callbacks and startCommands poll and offer without external
		// locking. The queue is created once, and later runs only clear and refill it.
		mPendingQueue = new ConcurrentLinkedQueue<IntRange>();  // 命令对列

		// onResult is called on this handler without a null check whenever the queue runs empty,
		// so a run can only finish if a non-null handler was passed in.
		mDefaultHandler = defaultHandler;  // 默认处理类命令赋值		
		// May be null; every listener checks it before forwarding and still chains the next entry.
		mDispatcher = dispatchHandler;   // 定义响应处理对象
		// Used only when this object is handed to CallbackRegistry in bindListeners.
		mContext = context;  // context对象
		mAccountKey = mAccount;  // 账号键值
	}

	// 按命令注册对应的监听回调接口，并注册推送回调
	private void bindListeners(ArrayList<IntRange> commands) 
	{
		// Fetched on every run. The registry instance is used only at the end of this method.
		mRegistry = CallbackRegistry.getInstance();  // 回调注册对象

		// 遍历命令对象
		for (IntRange pack : commands) 
		{
			// 获取对列元素内容
			int cmd = pack.max;
			
			// 获取型号名称
			String modelName = mSettings.getModelName(mAccountKey); 
			
			// Each code writes the inherited field of the matching listener type, so this object
			// itself carries the bound listeners while mDispatcher keeps its own fields for
			// forwarding. Nothing in this class clears these fields, so listeners bound by an
			// earlier run stay set. A code with no case, such as 999, changes nothing, and a
			// repeated code just reassigns the same listener.
			switch (cmd) 
			{
				case 24:   // 系统设置
					deviceInfoListener = mSystemListener;
					break;
			
				case 25:   // 用户设置
					deviceNameListener = mUserListener;
					break;
				
				case 45:   // 存储设置
					nameListener = mStorageListener;
					break;
					
				// 46 falls through to 1022, so both codes share mRecordListener even though the
				// send side differs.
				case 46:   // 记录设置
					
				case 1022:   // 记录设置
					flagBlockListener = mRecordListener;
					break;
					
				case 47:   // 搜索录像文件
					timeLineAltListener = mRecordSearchListener;
					break;
					
				case 149:   // Ad设置
					modeListener = mAdListener;
					break;
					
				case 150:   // 取消存储设置
					replyListener = mStorageCancelListener;
					break;
					
				case 151:   // 无线设置
					channelListListener = mWirelessListener;
					break;
					
				case 152:   // 时间搜索文件
					counterListener = mTimeSearchListener;
					break;
					
				case 153:   // 时间搜索文件详细信息
					startTimeListener = mTimeSearchDetailListener;
					break;
					
				case 154:   // Cmos设置
					armingListener = mCmosListener;
					break;
					
				case 155:   // 谷歌设置
					switchListener = mGoogleListener;
					break;
					
				case 156:   // 油管设置
					configStringListener = mYoutubeListener;
					break;
					
				// 157 falls through to 1003, so both share mPicasaListener, just as they share the
				// send and request paths.
				case 157:   // 照片设置
					
				case 1003:   // 照片设置
					labelListener = mPicasaListener;
					break;
					
				case 165:   // 谷歌硬盘设置
					powerListener = mGDriveListener;
					break;
					
				case 166:   // 获取校验地址命令
					blobListener = mGDriveAuthUrlListener;
					break;
					
				case 167:   // 谷歌硬盘Pin设置
					recordListener = mGDrivePinListener;
					break;
					
				case 1001:   // 消息推送
					enabledFlagListener = mXmppConfigListener;
					break;
					
				case 1002:   // Youtube配置
					configStringAltListener = mYoutubeConfigListener;
					break;
					
				case 1008:   // 网络设置6410
					optionListener = mNetworkListener6410;
					break;
					
				case 1009:   // 联网设置6410
					profileListener = mIfExListener6410;
					break;
					
				case 1010:   // 无线设置6410
					modelChannelListListener = mWirelessListener6410;
					break;
					
				case 1011:   // 取消搜索录像文件
					responseCodeListener = mRecordSearchCancelListener;
					break;
					
				case 15:   // 网络设置
					credentialListener = mNetworkListener;
					break;
					
				case 18:   // 时间设置
					configListener = mDateTimeListener;
					break;
					
				case 36:   // 用户资料设置
					channelListener = mProfileListener;
					break;
				
				case 38:   // 媒体设置
					// The same isSnhBnModel test picks the TimerBlock or TimeWindowBlock payload
					// in sendCommand case 38. The listener bound here therefore matches the
					// payload type sent for the same model name.
					if (CameraUtils.isSnhBnModel(modelName))   // 按型号选择6410监听器
						timerListener = mMediaListener6410;   // 监听器6410
					else 
						timeWindowListener = mMediaListener;   // 监听器
					break;
					
				case 50:   // 取消设置
					resultListener = mCancelListener;
					break;
					
				case 59:   // 搜索录像文件详细信息
					timeLineListener = mRecordSearchDetailListener;
					break;
					
				case 80:   // 图片设置
					statusListener = mImageListener;
					break;
					
				case 89:   // 监测设置
					// Mirrors the model test in sendCommand case 89, pairing mVaListener6410 with
					// ipcConfigRecord and mVaListener with flagRecord.
					if (CameraUtils.isSnhBnModel(modelName))   // 按型号选择6410监听器
						ipcConfigListener = mVaListener6410;
					else
						flagRecordListener = mVaListener;
					break;
					
				case 94:   // 连续设置
					readyListener = mContinuousListener;
					break;
					
				case 101:   // 视频设置
					alarmFlagListener = mVideoListener;
					break;
					
				case 1014:   // 无线设置6410
					hashListener = mDot11Listener6410;
					break;
					
				case 1016:   // 当前接口信息
					deviceConfigListener = mCurrentInterfaceListener;
					break;
					
				default:
					break;
			}

		}

		// Called after the loop, so the registry receives this object with every listener for this
		// run already set. It runs once per startCommands call, even when no code matched.
		mRegistry.setPushCallback(mContext, this);
	}

	// 填充发送的对列信息
	private void fillPendingQueue(ArrayList<IntRange> commands) 
	{
		// 若信息为空则返回
		if (mPendingQueue == null)
			return;
		
		// 清除信息
		mPendingQueue.clear();
		
		// 循环为pending对列信息赋值
		for (IntRange pack : commands)
		{
			// Entries are queued in list order and by reference. A second startCommands call while
			// an earlier run still awaits replies clears and refills this same queue, so a late
			// reply from the earlier run polls an entry of the new run.
			mPendingQueue.offer(pack);
		}
	}

	// 开始组员并发信息
	public final void startCommands(ArrayList<IntRange> commands, DataManager dataHolder)
	{
		// 为防止报错执行语句
		try 
		{
			// 如果命令信息为空,则返回
			if (commands == null || commands.size() == 0)
				return;

			// 将dataHolder赋值resultHolder
			mResultHolder = dataHolder;
			// 是否取消监听,默认为false
			mCancelled = false;  

			// 将commands赋值mCommands
			mCommands = commands;

			// 注册监听
			bindListeners( mCommands );
			// 填充发送列表信息
			fillPendingQueue( mCommands );

			// 如果监听列表不为空且大于零
			if (mPendingQueue != null && mPendingQueue.size() > 0) 
			{ 
				// 弹出列表中第一位命令
				IntRange pack = mPendingQueue.poll();
	
				// 获取列表中第一位命令
				int type = pack.min;
				// Only the first entry starts here; the rest are started one at a time by the
				// listener callbacks. A null or empty list has already returned, leaving
				// mCancelled, the queue and the listeners untouched and calling no onResult.
				int cmd = pack.max;
	
				// Example on a model where isSnhBnModel is false, for list [(1, 38), (0, 38)].
				// Binding sets timeWindowListener to mMediaListener, and this switch calls
				// requestCommand(38) while (0, 38) stays queued. When mMediaListener gets the
				// reply it forwards it, polls (0, 38) and calls sendCommand(38) with
				// mResultHolder.timeWindowBlock. On the following reply the queue is empty, so
				// onResult(seq) is called.
				switch (type) {
					case 0:
						// 发送信息
						sendCommand(cmd);
						break;
	
					case 1:
						 // 请求信息
						requestCommand(cmd);
						break;

		            // An unknown type consumes the first entry and sends nothing, so no reply
		            // arrives to start the second one.
		            default:

		                break;
				}

			}
			
		// 抛出异常
		} catch (Exception e) 
		{
			// An exception from binding, queueing or the first send is printed and swallowed. The
			// queue and listener fields keep whatever state they had reached, and startCommands
			// itself never calls onResult.
			e.printStackTrace();
		}

	}

	// 发送命令，调用PacketBuilder中sendPacket的方法，往后台发送命令
	public final void sendCommand(int cmd) 
	{
		// 若id不为空且dataHolder不为空则继续执行，反之返回
		if ( CameraUtils.isBlank(mAccountKey) || mResultHolder == null )
			return;

		// 若mCommandSender为空，则初始化
		if (mCommandSender == null)
			mCommandSender = PacketBuilder.getInstance();

		// 获取型号名称
		String modelName = mSettings.getModelName(mAccountKey); 
		
		// modelName is fetched before the switch although only 38, 89, 156, 157, 1002 and 1003 use
		// it. Because the chain advances only from a reply, an early return above leaves the
		// remaining entries queued.
		switch (cmd) 
		{
			case 24:   // 系统设置
				// Each case passes the DataManager field as it is; this method does not check the
				// payload for null.
				DeviceInfoRecord systemData = mResultHolder.deviceInfoRecord; 
				mCommandSender.sendPacket(systemData, mAccountKey);  // 发送Set命令到后台
				break;
				
			case 36:   // 用户资料设置
				ChannelBlock profileData = mResultHolder.channelBlock; 
				mCommandSender.sendPacket(profileData, mAccountKey);  // 发送Set命令到后台
				break;
				
			case 38:   // 媒体设置
				// Same model test as in bindListeners, so the payload type here matches the
				// listener bound for code 38.
				if (CameraUtils.isSnhBnModel(modelName))   // 按型号选择6410数据
				{
					TimerBlock timerBlock = mResultHolder.timerBlock; 
					mCommandSender.sendPacket(timerBlock, mAccountKey);  // 发送Set(6410)命令到后台
				}
				else
				{
					TimeWindowBlock mediaData = mResultHolder.timeWindowBlock; 
					mCommandSender.sendPacket(mediaData, mAccountKey);  // 发送Set命令到后台
				}
				break;
										
			case 46:   // 记录设置
				FlagBlock recordData = mResultHolder.flagBlock; 
				// 46 sends flagBlock through sendPacketAlt, while 1022 below sends the same field
				// through sendPacket.
				mCommandSender.sendPacketAlt(recordData, mAccountKey);  // 发送Set命令到后台
				break;
				
			case 149:   // Ad设置
				ModeBlock adData = mResultHolder.modeBlock;
				mCommandSender.sendPacket(adData, mAccountKey);  // 发送Set命令到后台
				break;
							
			case 154:   // Cmos设置
				ArmingBlock cmosData = mResultHolder.armingBlock; 
				mCommandSender.sendPacket(cmosData, mAccountKey);  // 发送Set命令到后台
				break;
							
			case 155:   // 谷歌设置
				SwitchBlock googleData = mResultHolder.switchBlock; 
				mCommandSender.sendPacket(googleData, mAccountKey);  // 发送Set命令到后台
				break;
				
			case 156:   // 油管设置
				ConfigStringRecord youtubeData = mResultHolder.configStringRecord; 
				// 156 and 1002 both read configStringRecord: 156 sends it with sendPacket and the
				// model name, and 1002 with sendPacketSelect. One DataManager field therefore
				// feeds both codes.
				mCommandSender.sendPacket(youtubeData, mAccountKey, modelName);  // 发送Set命令到后台
				break;
				
			// 157 falls through to 1003, so both send labelBlock with the model name.
			case 157:   // 照片设置
				
			case 1003:   // 照片设置
				LabelBlock picasaData = mResultHolder.labelBlock; 
				mCommandSender.sendPacket(picasaData, mAccountKey, modelName);  // 发送Set命令到后台
				break;
				
			case 1001:   // 消息推送
				EnabledFlagRecord xmppConfigData = mResultHolder.enabledFlagRecord; 
				mCommandSender.sendPacket(xmppConfigData, mAccountKey);  // 发送Set命令到后台
				break;
				
			case 1002:   // Youtube配置
				ConfigStringRecord youtubeConfigData = mResultHolder.configStringRecord; 
				mCommandSender.sendPacketSelect(youtubeConfigData, mAccountKey, modelName);  // 发送Set命令到后台
				break;
				
			case 1022:   // 记录设置6410
				FlagBlock recordData6410 = mResultHolder.flagBlock;
				mCommandSender.sendPacket(recordData6410, mAccountKey);  // 发送Set(6410)命令到后台
				break;
				
			case 18:   // 时间设置
				ConfigBlock timeData = mResultHolder.configBlock; 
				mCommandSender.sendPacket(timeData, mAccountKey);  // 发送Set命令到后台
				break;                       
				
			case 50:   // 取消设置
				// No payload is read for 50, yet the mResultHolder check at the top of this method
				// still applies.
				mCommandSender.sendCommand50(mAccountKey);  // 发送无数据命令到后台
				break;
				
			case 80:   // 图片设置
				StatusBlock imageData = mResultHolder.statusBlock; 
				mCommandSender.sendPacket(imageData, mAccountKey);  // 发送Set命令到后台
				break;
				
			case 89:   // 监测设置
				// Chooses ipcConfigRecord or flagRecord by the same model test that chose
				// mVaListener6410 or mVaListener while binding.
				if (CameraUtils.isSnhBnModel(modelName))   // 按型号选择6410数据
				{
					IpcConfigRecord vaData6410 = mResultHolder.ipcConfigRecord;
					mCommandSender.sendPacket(vaData6410, mAccountKey);  // 发送Set(6410)命令到后台
				}
				else
				{
					FlagRecord vaData = mResultHolder.flagRecord; 
					mCommandSender.sendPacket(vaData, mAccountKey);  // 发送Set命令到后台
				}
				break;
				
			case 94:   // 连续设置
				ReadyBlock continuousData = mResultHolder.readyBlock; 
				mCommandSender.sendPacket(continuousData, mAccountKey);  // 发送Set命令到后台
				break;
				
			case 165:   // 谷歌硬盘设置
				PowerBlock powerBlock = mResultHolder.powerBlock;
				mCommandSender.sendPacket(powerBlock, mAccountKey);  // 发送Set命令到后台
				break;
				
			case 167:   // 谷歌硬盘Pin设置
				RecordBlock gDrivePinData = mResultHolder.recordBlock;
				mCommandSender.sendPacket(gDrivePinData, mAccountKey);  // 发送Set命令到后台
				break;
				
			// Codes that bindListeners knows but that have no case here, such as 25, 45 or 15,
			// send nothing for a type-0 entry.
			default:
				break;
		}
		
	}
	
	// 请求命令，调用PacketBuilder中requestGetPacket2的方法，往后台请求命令
	public final void requestCommand(int cmd) 
	{
		// 若账号键值为空则返回
		if ( CameraUtils.isBlank(mAccountKey) )
			return;

		 // 若mCommandSender为空，则初始化
		if (mCommandSender == null)
			mCommandSender = PacketBuilder.getInstance();

		// 获取型号名称
		String modelName = mSettings.getModelName(mAccountKey); 

		// Unlike sendCommand, this method does not need mResultHolder, because requests carry no
		// DataManager payload. The model name matters only for 157 and 1003.
		switch (cmd) 
		{		
			case 25:  // 用户设置
				// Only 25 passes 1 as the second argument and keeps the returned string. Other
				// codes pass 0 in the default branch and discard the result.
				String userStr = mCommandSender.requestGetPacket(25, 1, mAccountKey);

				try 
				{
					LoginManager.getInstance().sendChat(mAccountKey, "ipc://".concat(String.valueOf(userStr)));
				} catch (Exception e) 
				{	
					e.printStackTrace();
				}

				break;
				
			// 157 falls through to 1003, so both codes share the suffix path below.
			case 157:   // 照片设置
				
			case 1003:   // 照片设置
				// 157 and 1003 use the static sendPacketWithSuffix with the model name instead of
				// requestGetPacket.
				PacketBuilder.sendPacketWithSuffix(mAccountKey, modelName);  // 发送Get命令到后台
				break;
				
			default:
				// Every other code, including ones with no bound listener, goes out as
				// requestGetPacket(cmd, 0, key), and the return value is not used.
				mCommandSender.requestGetPacket(cmd, 0, mAccountKey);
				break;
		}
		
	}
}
