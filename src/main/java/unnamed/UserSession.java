/*
 * Holds one user's login state: the entered credentials, the XMPP credentials returned by the
 * service, the installations and the selected one, and the user's cameras. Each static validate
 * method builds a session with a context and flags, then starts a LoginCamsAsyncTask on it. login,
 * loginCam and getCameras call the service through the session's CamServiceManager and fill the
 * session from successful replies, turning any exception into a printed trace and a null return.
 * The isToSave and isToSaveJustUser flags decide what connectCam stores in AppSettings. The
 * context must be set before any method that reads settings or builds device info.
 */
package unnamed;

import android.content.Context;

import com.talnenix.jallatec.rsi.dto.DTO;
import com.talnenix.jallatec.rsi.dto.InstallationDTO;
import com.talnenix.jallatec.rsi.dto.InstallationListDTO;
import com.talnenix.jallatec.rsi.dto.UserDTO;
import com.talnenix.jallatec.rsi.dto.cam.CameraDTO;
import com.talnenix.jallatec.rsi.dto.cam.CamerasListDTO;
import com.talnenix.jallatec.rsi.dto.cam.InstallationCamsDTO;
import com.talnenix.jallatec.rsi.dto.cam.InstallationsListCamDTO;
import com.talnenix.jallatec.rsi.exception.InvalidParamException;
import com.cysatro.android.mycontrol.task.LoginCamsAsyncTask;
import com.jallatec.smartcam.InstVeriCamApplication;

import java.util.ArrayList;
import java.util.List;

public class UserSession {
	private Context context;
	private String userXmpp;
	private String passXmpp;
	private String id;
	private String password;
	private String hash;
	private boolean isToSave;
	/**
	 * One manager per session, used by every service call made here and replaceable through
	 * setSrvManager.
	 */
	private CamServiceManager srvManager = new CamServiceManager();
	/**
	 * Starts empty rather than null, so loginCam's size check works before any installations are
	 * loaded.
	 */
	private List<Installation> installations = new ArrayList<Installation>();
	private Installation installation;
	/**
	 * Stays null until loadCams finds at least one camera.
	 */
	private List<UserCamera> cameras;
	private boolean isDemo;
	private boolean isToSaveJustUser;

	public UserSession(String id, String password) {
		this.id = id;
		this.password = password;
		
	}

	public UserSession() {
	}
	
	
	/**
	 * The returned session has no context, so setContext must be called before getCountry, login
	 * or the other settings-based methods.
	 */
	public static UserSession restoreUser(Context context){
		UserSession session = null;
		String user = AppSettings.getUserName(context);
		String pass = AppSettings.getUserPass(context);
		
		session = new UserSession(user, pass);
		
		return session;
	}
	
	/**
	 * Stores the name first, then the password, both through AppSettings with the session context.
	 */
	private void saveUser(String id, String password) {
		saveUser(id);
		AppSettings.setUserPass(context, password);
	}
	
	private void saveUser(String id) {
		AppSettings.setUserName(context, id);
	}
	
	/**
	 * Neither save flag is set, so a successful connectCam stores only the country.
	 */
	public static void validate(final String id, final String pass, Context context, LoginManager task) {
		UserSession session = new UserSession(id, pass);
		session.setContext(context);
		session.setDemo(false);
		LoginCamsAsyncTask userTask = new LoginCamsAsyncTask(context, session);
		userTask.execute();
	}
	
	/**
	 * The only validate variant that returns its task; isToSave makes a successful connectCam
	 * store both name and password.
	 */
	public static LoginCamsAsyncTask validateCamsStoreUserAndPass(final String id, final String pass, Context context) {
		UserSession session = new UserSession(id, pass);
		session.setContext(context);
		session.isToSave = true;
		session.setDemo(false);
		LoginCamsAsyncTask asyncTask = new LoginCamsAsyncTask(context, session);
		asyncTask.execute();
		return asyncTask;
	}
	
	/**
	 * Sets only the just-user flag, so a successful connectCam stores the user name but not the
	 * password, the same as validateStoreUser.
	 */
	public static void validateStoreUserAndPassCams(final String id, final String pass, Context context, LoginManager task) {
		UserSession session = new UserSession(id, pass);
		session.setContext(context);
		session.setToSaveJustUser(true);
		session.setDemo(false);
		LoginCamsAsyncTask asyncTask = new LoginCamsAsyncTask(context, session);
		asyncTask.execute();
	}
	
	public static void validateStoreUser(final String id, final String pass, Context context, LoginManager task) {
		UserSession session = new UserSession(id, pass);
		session.setContext(context);
		session.setToSaveJustUser(true);
		session.setDemo(false);
		LoginCamsAsyncTask asyncTask = new LoginCamsAsyncTask(context, session);
		asyncTask.execute();
	}
	

	/**
	 * Marks the session as demo and leaves both save flags off, so no credentials are stored on
	 * success.
	 */
	public static void validateDemo(final String id, final String pass, Context context, LoginManager task) {
		UserSession session = new UserSession(id, pass);
		session.setContext(context);
		session.isToSave = false;
		session.setDemo(true);
		LoginCamsAsyncTask userTask = new LoginCamsAsyncTask(context, session);
		userTask.execute();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void closeSessionNoTransition() {
		
	}
	
	public void closeSession() {
	}

	public void setInstallations(List<Installation> installations) {
		this.installations = installations;
	}
	
	public List<Installation> getInstallations() {
		return installations;
	}
	
	public Installation getInstallation() {
		return installation;
	}
	
	public void setInstallation(Installation installation) {
		this.installation = installation;
	}
	
	public String getCountry(){
		return AppSettings.getCountry(context);
	}
	
	public CamServiceManager getSrvManager() {
		return srvManager;
	}

	public void setSrvManager(CamServiceManager srvManager) {
		this.srvManager = srvManager;
	}
	
	public String getUserXmpp() {
		return userXmpp;
	}

	public void setUserXmpp(String userXmpp) {
		this.userXmpp = userXmpp;
	}

	public String getPassXmpp() {
		return passXmpp;
	}

	public void setPassXmpp(String passXmpp) {
		this.passXmpp = passXmpp;
	}

	public List<UserCamera> getCameras() {
		return cameras;
	}

	public void setCameras(List<UserCamera> cameras) {
		this.cameras = cameras;
	}
	
	/**
	 * Returns null and leaves the installations field untouched when the list is null or empty;
	 * otherwise it replaces the field with one Installation per DTO, in order.
	 */
	private List<Installation> loadInstallations(InstallationListDTO installationsList) {
		List<Installation> insts = null;
		
		if (installationsList!=null && !installationsList.list.isEmpty()) {
			insts = new ArrayList<Installation>();
			
			for(InstallationDTO cp : installationsList.list) {
				insts.add(new Installation(cp));
			}
			
			setInstallations(insts);
			insts.size();
		}
		
		return insts;
	}

	/**
	 * Works like loadInstallations but on the camera-service installation DTOs; loginCam relies on
	 * it to fill the list it then checks.
	 */
	private List<Installation> loadInstallationsCams(InstallationsListCamDTO installationsList) {
		List<Installation> insts = null;
		
		if (installationsList!=null && !installationsList.list.isEmpty()) {
			insts = new ArrayList<Installation>();
			
			for(InstallationCamsDTO cp : installationsList.list) {
				insts.add(new Installation(cp));
			}
			
			setInstallations(insts);
			insts.size();
		}
		
		return insts;
	}
	
	/**
	 * Unlike the installation loaders it also accepts a null inner list, returning null and
	 * keeping the previous cameras.
	 */
	private List<UserCamera> loadCams(CamerasListDTO camerasList) {
		List<UserCamera> cams = null;
		
		if (camerasList!=null && camerasList.list!=null && !camerasList.list.isEmpty()) {
			cams = new ArrayList<UserCamera>();
			
			for(CameraDTO cp : camerasList.list) {
				UserCamera newCam = new UserCamera(cp);
				cams.add(newCam);
			}
			
			setCameras(cams);
		}
		
		return cams;
	}
	
	/**
	 * Authenticates against the application-wide installation through connect; on success the
	 * session selects a new Installation carrying only that id. Any exception, including one from
	 * a null reply, is printed and gives a null result.
	 */
	public DTO login() {
		
		try {
			UserDTO response = connect();
			
			if (response.isSuccess()) {
				Installation install = new Installation();
				install.installationId = InstVeriCamApplication.installation;
				this.setInstallation(install);
				
				this.setUserXmpp(response.phone);
				this.setPassXmpp(response.alias);
			}
			return response;
			
		} catch (Exception e) {
			new StringBuilder("Error on login process: ").append(e.getClass()).append("-").append(e.getMessage());
			e.printStackTrace();
		}
		return null;
		
	}

	public DTO loginCam() {
		
		try {
			UserDTO response = connectCam();
			
			if (response.isSuccess()) {
				
				// When the reply's list is empty the earlier installations stay, so the size check
				// below can see a previous list.
				this.loadInstallationsCams(response.installations);

				// An installation is selected automatically only when exactly one exists; with
				// none or several, the selection stays as it was.
				if (installations.size()==1){
					this.setInstallation(installations.get(0));
				}
			}
			return response;
			
		} catch (Exception e) {
			new StringBuilder("Error on login process: ").append(e.getClass()).append("-").append(e.getMessage());
			e.printStackTrace();
		}
		return null;
		
	}
	
	/**
	 * The selected installation must be set, since its id is sent; without it the null dereference
	 * is caught and null is returned.
	 */
	public DTO getCameras(UserDTO response) {
		
		try {
			DeviceInfo devInfo = AppSettings.createDeviceInfo(context);
			UserDTO responseCam = srvManager.fetchCameras(devInfo, response, installation.installationId+"", "samsung", "WEB_10");
			
			if (responseCam.isSuccess()) {
				
				// Blank means null or only whitespace; both phone and alias must be non-blank.
				if (responseCam.phone != null && !responseCam.phone.trim().equals("") && responseCam.alias != null && !responseCam.alias.trim().equals("")) {
					
					this.setUserXmpp(responseCam.phone);
					this.setPassXmpp(responseCam.alias);
					
					// An empty camera list leaves cameras as before, still null on a fresh
					// session.
					if (responseCam.cameras!=null && responseCam.cameras.list!=null && !responseCam.cameras.list.isEmpty()) {
						
						this.loadCams(responseCam.cameras);
					}
					return responseCam;
				}
				// a successful answer without XMPP credentials counts as a failure
				return null;
			}
			// A non-success reply is returned as is, so the caller can read its error.
			return responseCam;
			
		} catch (Exception e) {
			new StringBuilder("Error on login process: ").append(e.getClass()).append("-").append(e.getMessage());
			e.printStackTrace();
		}
		return null;
		
	}

	/**
	 * Validates the user against the application-wide installation, matricula and maintenance
	 * values; a success stores name and password whatever the save flags say.
	 */
	private UserDTO connect() throws InvalidParamException {
		DeviceInfo devInfo = AppSettings.createDeviceInfo(context);
		UserDTO user = new UserDTO();
		user.userName = id;
		user.password = password;
		user.country = getCountry();
    	user.phone = "";
		
		UserDTO authenticate = srvManager.validateInstallation(devInfo, user, InstVeriCamApplication.installation,
				InstVeriCamApplication.matricula, InstVeriCamApplication.maintenance, "WEB_10");
		
		if (authenticate.isSuccess()) {
			saveUser(id, password);
			
			this.setUserXmpp(authenticate.phone);
			this.setPassXmpp(authenticate.alias);
		}
		
		return authenticate;
	}

	/**
	 * it is used to login the user.
	 * 
	 * @return UserDTO filled in by the service
	 */
	private UserDTO connectCam() throws InvalidParamException {
		DeviceInfo devInfo = AppSettings.createDeviceInfo(context);
		UserDTO user = new UserDTO();
		user.userName = this.id;
		user.password = this.password;
		user.country = getCountry();
    	user.phone = "";
		// The outcome is read from the same user object afterwards, so this call must fill it in
		// place.
		srvManager.login(devInfo, user, "WEB_10");
		
		if (user.isSuccess()) {
			// The reply's country is stored only when the application is not in demo mode.
			if(!InstVeriCamApplication.isDemo())
			AppSettings.setCountry(context, user.country);

			// isToSave takes precedence over isToSaveJustUser when both are set.
			if (isToSave) {
				saveUser(id, password);
			} else if (isToSaveJustUser) {
				saveUser(id);
			}
		}
		
		return user;
	}
	
	/**
	 * Follows the same login steps as connectCam but on the caller's UserDTO, whose name,
	 * password, country and phone are overwritten first.
	 */
	private UserDTO getInstallationData(UserDTO user) throws InvalidParamException {
		DeviceInfo devInfo = AppSettings.createDeviceInfo(context);
		user.userName = this.id;
		user.password = this.password;
		user.country = getCountry();
    	user.phone = "";
		srvManager.login(devInfo, user, "WEB_10");
		
		if (user.isSuccess()) {
			if(!InstVeriCamApplication.isDemo())
			AppSettings.setCountry(context, user.country);

			if (isToSave) {
				saveUser(id, password);
			} else if (isToSaveJustUser) {
				saveUser(id);
			}
		}
		
		return user;
	}

	public boolean hasInstallation() {
		return (installation!=null);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public boolean isDemo() {
		return isDemo;
	}

	public void setDemo(boolean isDemo) {
		this.isDemo = isDemo;
	}

	public boolean isToSaveJustUser() {
		return isToSaveJustUser;
	}

	public void setToSaveJustUser(boolean isToSaveJustUser) {
		this.isToSaveJustUser = isToSaveJustUser;
	}

	/**
	 * Matches loosely and returns the first camera whose lower-cased name occurs inside the
	 * lower-cased camName, e.g. "garden cam 2" checked against names "cam" then "garden" returns
	 * the one named "cam". A null camName or camera name raises an exception that is swallowed,
	 * giving null.
	 */
	public UserCamera getCamera(String camName) {
		try{
			if (cameras!=null && cameras.size()>0) {
				for(UserCamera camera : cameras){
					if(camName.toLowerCase().contains(camera.name.toLowerCase())){
						return camera;
					}
				}
			}
		}
		catch (Exception e){}
		
		return null;
	}
	
}
