/*
 * Wraps a remote camera service with one method per request code. Each call builds a new
 * RemoteSession from the device settings and fills an ordered parameter map with the request code,
 * country, language, URL-encoded identifiers and the caller's app version. It then posts the map
 * through HttpTransport to the URL from ConfigReader. On success, selected response fields are
 * copied into the DTO the caller passed or into a fresh one; otherwise the response code and
 * message become a ServiceException stored on the DTO's error field. The response message, or a
 * caught ServiceException's message, becomes the DTO content.
 */
package unnamed;

import com.talnenix.jallatec.rsi.dto.CommonDTO;
import com.talnenix.jallatec.rsi.dto.UserDTO;
import com.talnenix.jallatec.rsi.dto.cam.AddCamDTO;
import com.talnenix.jallatec.rsi.dto.cam.VideoDTO;
import com.talnenix.jallatec.rsi.dto.cam.VideosListDTO;
import com.talnenix.jallatec.rsi.exception.ServiceException;
import com.talnenix.jallatec.rsi.exception.UnexpectedException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class CamServiceManager extends BaseService {
    private static LogManager logger = new LogManager("Cam_ServiceManager");

    public CamServiceManager() {
        logger.info(getClass().getName(), "Building new instance...");
    }

    /**
     * Opens a fresh session and validates the credentials through camLogin. When userDTO.email is
     * non-null afterwards, that value becomes the session id, and the user and settings are stored
     * on the session. Any exception, including runtime ones that escape camLogin, is wrapped in an
     * UnexpectedException on userDTO.error with its message as content, so the caller gets the
     * same userDTO back.
     */
    public final UserDTO login(DeviceInfo config, UserDTO userDTO, String appVersion) {
        try {
            // Must be assigned before camLogin runs, because camLogin reads country and language
            // from this.session.config.
            this.session = new RemoteSession(config);
            camLogin(userDTO, appVersion);
            // camLogin writes email only on a successful answer without a PWD status. After a PWD
            // or failed answer, this branch still runs if the caller's own email was non-null.
            if (userDTO.email != null) {
                this.session.sessionId = userDTO.email;
                this.session.user = userDTO;
                this.session.config = config;
            } else {
                logger.info("Warning: User Hash is null after validation!");
            }
        } catch (Exception e) {
            userDTO.setContent(e.getMessage());
            userDTO.error = new UnexpectedException(e);
            logger.warn("Unexpected Error Connecting User Domo!");
            e.printStackTrace();
        }
        return userDTO;
    }

    /**
     * Sends CAMLOG with the URL-encoded user name and password. On success it copies the returned
     * hash into userDTO.email and the installation list into userDTO.installations. A PWD status
     * leaves those fields untouched and replaces the response message with PWD. Service failures
     * are stored on userDTO.error, and the userDTO passed in is returned.
     */
    private UserDTO camLogin(UserDTO userDTO, String appVersion) {
        try {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("request", "CAMLOG");
            parameters.put("country", this.session.config.country);
            parameters.put("lang", this.session.config.lang);
            // The UTF-8 overload declares UnsupportedEncodingException, and the fallback uses the
            // single-argument overload, which encodes with the platform default charset. Because
            // the catch takes any Exception, a null user name also reaches the fallback, which
            // throws again; that exception leaves camLogin and is caught in login.
            try {
                parameters.put("txtUser", URLEncoder.encode(userDTO.userName, "UTF-8"));
            } catch (Exception e2) {
                parameters.put("txtUser", URLEncoder.encode(userDTO.userName));
            }
            try {
                parameters.put("txtPassword", URLEncoder.encode(userDTO.password, "UTF-8"));
            } catch (Exception e2) {
                parameters.put("txtPassword", URLEncoder.encode(userDTO.password));
            }
            parameters.put("callby", appVersion);
            String url = ConfigReader.getCamServicesUrl();
            HttpTransport client = new HttpTransport(url);

            LoginResponse loginResponse = client.call(new LoginResponse(), "CAMLOG", parameters);
            if (loginResponse.isSuccess()) {
                // Checked only after isSuccess, so a PWD status counts as a successful call that
                // still keeps email unset.
                if (loginResponse.getStatus().equals("PWD")) {
                    logger.warn(CamServiceManager.class.getName(), "Password Changing required");
                    loginResponse.setMessage("PWD");
                } else {
                    logger.debug(CamServiceManager.class.getName() + ".camLogin", "User Validated!");
                    userDTO.email = loginResponse.hash;
                    userDTO.installations = loginResponse.installations;
                }
            } else {
                logger.error(CamServiceManager.class.getName(), "Error: " + loginResponse.getCode() + " - " + loginResponse.getMessage());
                userDTO.error = new ServiceException(loginResponse.getCode(), loginResponse.getMessage());
            }
            // Runs on success and failure alike, so the content ends up as PWD, the success
            // message or the error message.
            userDTO.setContent(loginResponse.getMessage());
        } catch (ServiceException e) {
            userDTO.setContent(e.getMessage());
            userDTO.error = e;
        }
        return userDTO;
    }

    /**
     * Lists the cameras of one installation by sending CAMS with the zero-padded installation
     * number, the encoded user name, the role as type and the app version. On success it stores
     * the camera list in userDTO.cameras and the returned XMPP user and password in userDTO.phone
     * and userDTO.alias. Failures go to userDTO.error, and the same userDTO is returned.
     */
    public final UserDTO fetchCameras(DeviceInfo config, UserDTO userDTO, String instNum, String role, String appVersion) {
        try {
            this.session = new RemoteSession(config);
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("request", "CAMS");
            parameters.put("country", this.session.config.country);
            parameters.put("lang", this.session.config.lang);
            // Pad the installation number with leading zeros to six digits
            if (instNum != null && instNum.length() < 6) {
                // padding is fixed before the loop because instNum grows on each pass. For 123 it
                // is 3, giving 000123, while values of six or more characters, such as 1234567,
                // are sent unchanged.
                for (int i = 0, padding = 6 - instNum.length(); i < padding; i++) {
                    instNum = "0".concat(String.valueOf(instNum));
                }
            }
            try {
                // Both encodings share one try, so a failure on the installation number would also
                // skip the user name.
                parameters.put("insNumber", URLEncoder.encode(instNum, "UTF-8"));
                parameters.put("txtUser", URLEncoder.encode(userDTO.userName, "UTF-8"));
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            // role and appVersion are sent unencoded, unlike the installation number and user
            // name.
            parameters.put("type", role);
            parameters.put("callby", appVersion);
            String url = ConfigReader.getCamServicesUrl();
            HttpTransport client = new HttpTransport(url);

            CamsResponse camsResponse = client.call(new CamsResponse(), "CAMS", parameters);
            if (camsResponse.isSuccess()) {
                userDTO.phone = camsResponse.userXmpp.user;
                userDTO.alias = camsResponse.userXmpp.password;
                userDTO.cameras = camsResponse.cameras;
            } else {
                logger.error(CamServiceManager.class.getName(), "Error: " + camsResponse.getCode() + " - " + camsResponse.getMessage());
                userDTO.error = new ServiceException(camsResponse.getCode(), camsResponse.getMessage());
            }
            userDTO.setContent(camsResponse.getMessage());
        } catch (ServiceException e) {
            userDTO.setContent(e.getMessage());
            userDTO.error = e;
        }
        return userDTO;
    }

    /**
     * Validates an installation with INSTVAL, sending the installation number, the trimmed matric
     * as matricula and the service request number. On success it stores the returned XMPP user and
     * password in userDTO.phone and userDTO.alias. Unlike fetchCameras, the installation number is
     * not zero-padded, and country and language are read from config directly.
     */
    public final UserDTO validateInstallation(DeviceInfo config, UserDTO userDTO, String instNum, String matric, String srvReqNum, String appVersion) {
        try {
            this.session = new RemoteSession(config);
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("request", "INSTVAL");
            parameters.put("country", config.country);
            parameters.put("lang", config.lang);
            parameters.put("callby", appVersion);
            try {
                // Catching any Exception means a null instNum only prints a trace and leaves
                // insNumber out of the request.
                parameters.put("insNumber", URLEncoder.encode(instNum, "UTF-8"));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // A null matric is sent as an empty matricula, so the key is always present. The later
            // camera calls follow the same rule for their mask or name.
            if (matric != null) {
                try {
                    parameters.put("matricula", URLEncoder.encode(matric.trim(), "UTF-8"));
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }
            } else {
                parameters.put("matricula", "");
            }
            parameters.put("srvreqnum", srvReqNum);
            String url = ConfigReader.getCamServicesUrl();
            HttpTransport client = new HttpTransport(url);

            InstallationResponse installationResponse = client.call(new InstallationResponse(), "INSTVAL", parameters);
            if (installationResponse.isSuccess()) {
                userDTO.phone = installationResponse.userXmpp.user;
                userDTO.alias = installationResponse.userXmpp.password;
            } else {
                logger.error(CamServiceManager.class.getName(), "Error: " + installationResponse.getCode() + " - " + installationResponse.getMessage());
                userDTO.error = new ServiceException(installationResponse.getCode(), installationResponse.getMessage());
            }
            userDTO.setContent(installationResponse.getMessage());
        } catch (ServiceException e) {
            userDTO.setContent(e.getMessage());
            userDTO.error = e;
        }
        return userDTO;
    }

    /**
     * Runs a camera registration step whose request code is held in addCamDTO.label, using
     * settings from addCamDTO.settings. On success it marks the DTO enabled and copies the device
     * list. It also writes the returned protomsessionid and numIbsZone back into serialNumber and
     * firmware, the same fields they were sent from, so a following pollCam with this DTO sends
     * them again. active is false while the service reports WAIT and true for any other successful
     * status.
     */
    public final AddCamDTO addCam(AddCamDTO addCamDTO, String appVersion) {
        try {
            this.session = new RemoteSession(addCamDTO.config);
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            // The request code is not fixed here: label is used both as the request parameter and
            // as the name passed to the transport.
            parameters.put("request", addCamDTO.label);
            parameters.put("country", addCamDTO.config.country);
            parameters.put("serial", addCamDTO.settings.serial);
            parameters.put("lang", addCamDTO.config.lang);
            try {
                // address supplies the installation number here, and name supplies the matricula
                // below.
                parameters.put("insNumber", URLEncoder.encode(addCamDTO.address, "UTF-8"));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            if (addCamDTO.name != null) {
                try {
                    parameters.put("matricula", URLEncoder.encode(addCamDTO.name.trim(), "UTF-8"));
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }
            } else {
                parameters.put("matricula", "");
            }
            parameters.put("firmware", addCamDTO.settings.swVersion);
            parameters.put("type", addCamDTO.settings.type);
            parameters.put("connType", addCamDTO.settings.connType);
            parameters.put("passCam", addCamDTO.settings.password);
            // serialNumber and firmware carry whatever ids the DTO currently holds, sent as
            // protomsessionid and numIbsZone.
            parameters.put("protomsessionid", addCamDTO.serialNumber);
            parameters.put("numIbsZone", addCamDTO.firmware);
            // Same result as String.valueOf(count); a count of 3 is sent as 3.
            parameters.put("counter", new StringBuilder(String.valueOf(addCamDTO.count)).toString());
            try {
                // The three encodings share one try, so a failure on model would also skip alias
                // and xmppUser.
                parameters.put("model", URLEncoder.encode(addCamDTO.settings.modelName, "UTF-8"));
                parameters.put("alias", URLEncoder.encode(addCamDTO.settings.nickName, "UTF-8"));
                // xmppUser is taken from the DTO's description field.
                parameters.put("xmppUser", URLEncoder.encode(addCamDTO.description, "UTF-8"));
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            parameters.put("srvreqnum", addCamDTO.code);
            parameters.put("callby", appVersion);
            String url = ConfigReader.getCamServicesUrl();
            HttpTransport client = new HttpTransport(url);

            AddCamResponse addCamResponse = client.call(new AddCamResponse(), addCamDTO.label, parameters);
            if (addCamResponse.isSuccess()) {
                addCamDTO.enabled = true;
                addCamDTO.deviceList = addCamResponse.movDeviceList;
                addCamDTO.serialNumber = addCamResponse.protomsessionid;
                addCamDTO.firmware = addCamResponse.numIbsZone;
                if (addCamResponse.getStatus().equals("WAIT")) {
                    addCamDTO.active = false;
                } else {
                    addCamDTO.active = true;
                }
            } else {
                logger.warn("Error: " + addCamResponse.getCode() + " - " + addCamResponse.getMessage());
                addCamDTO.error = new ServiceException(addCamResponse.getCode(), addCamResponse.getMessage());
            }
            addCamDTO.setContent(addCamResponse.getMessage());
        } catch (ServiceException e) {
            addCamDTO.setContent(e.getMessage());
            addCamDTO.error = e;
        }
        return addCamDTO;
    }

    /**
     * Removes a camera with DELCAM, identified by its serial, model and type together with the
     * installation number, mask and service request number. Returns a new CommonDTO with enabled
     * and active both true on success, or with error set on failure.
     */
    public final CommonDTO deleteCam(DeviceInfo config, String instNum, String mask, CameraInfo cameraInfo, String srvReqNum, String appVersion) {
        CommonDTO commonDTO = new CommonDTO();
        try {
            this.session = new RemoteSession(config);
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("request", "DELCAM");
            parameters.put("country", config.country);
            parameters.put("lang", config.lang);
            // serial and type are sent as they are, without URL encoding.
            parameters.put("serial", cameraInfo.serial);
            try {
                parameters.put("insNumber", URLEncoder.encode(instNum, "UTF-8"));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // A null, empty or blank model name becomes UNKNOWN; for example, three spaces trim to
            // empty and send UNKNOWN. A non-blank name with padding is sent untrimmed.
            parameters.put("model", cameraInfo.modelName != null && !cameraInfo.modelName.trim().equals("") ? cameraInfo.modelName : "UNKNOWN");
            parameters.put("type", cameraInfo.type);
            if (mask != null) {
                try {
                    parameters.put("matricula", URLEncoder.encode(mask.trim(), "UTF-8"));
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }
            } else {
                parameters.put("matricula", "");
            }
            parameters.put("srvreqnum", srvReqNum);
            parameters.put("callby", appVersion);
            String url = ConfigReader.getCamServicesUrl();
            HttpTransport client = new HttpTransport(url);

            SimpleCamResponse simpleCamResponse = client.call(new SimpleCamResponse(), "DELCAM", parameters);
            if (simpleCamResponse.isSuccess()) {
                commonDTO.enabled = true;
                commonDTO.active = true;
            } else {
                logger.warn("Error: " + simpleCamResponse.getCode() + " - " + simpleCamResponse.getMessage());
                commonDTO.error = new ServiceException(simpleCamResponse.getCode(), simpleCamResponse.getMessage());
            }
            commonDTO.setContent(simpleCamResponse.getMessage());
        } catch (ServiceException e) {
            commonDTO.setContent(e.getMessage());
            commonDTO.error = e;
        }
        return commonDTO;
    }

    /**
     * Renames a camera with UPDCAM, sending the new nickname from cameraInfo as alias and the
     * previous one as oldAlias, along with the serial, installation number, mask and service
     * request number. The result is a new CommonDTO shaped like the one from deleteCam: enabled
     * and active on success, error otherwise.
     */
    public final CommonDTO updateCam(DeviceInfo config, String instNum, String mask, CameraInfo cameraInfo, String oldAlias, String srvReqNum, String appVersion) {
        CommonDTO commonDTO = new CommonDTO();
        try {
            this.session = new RemoteSession(config);
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("request", "UPDCAM");
            parameters.put("country", config.country);
            parameters.put("lang", config.lang);
            parameters.put("serial", cameraInfo.serial);
            try {
                parameters.put("insNumber", URLEncoder.encode(instNum, "UTF-8"));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            if (mask != null) {
                try {
                    parameters.put("matricula", URLEncoder.encode(mask.trim(), "UTF-8"));
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }
            } else {
                parameters.put("matricula", "");
            }
            try {
                parameters.put("alias", URLEncoder.encode(cameraInfo.nickName, "UTF-8"));
                // oldAlias goes through the single-argument encode, which uses the platform
                // default charset rather than UTF-8.
                parameters.put("oldAlias", URLEncoder.encode(oldAlias));
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            parameters.put("srvreqnum", srvReqNum);
            parameters.put("callby", appVersion);
            String url = ConfigReader.getCamServicesUrl();
            HttpTransport client = new HttpTransport(url);

            SimpleCamResponse simpleCamResponse = client.call(new SimpleCamResponse(), "CAMLOG", parameters);
            if (simpleCamResponse.isSuccess()) {
                commonDTO.enabled = true;
                commonDTO.active = true;
            } else {
                logger.warn("Error: " + simpleCamResponse.getCode() + " - " + simpleCamResponse.getMessage());
                commonDTO.error = new ServiceException(simpleCamResponse.getCode(), simpleCamResponse.getMessage());
            }
            commonDTO.setContent(simpleCamResponse.getMessage());
        } catch (ServiceException e) {
            commonDTO.setContent(e.getMessage());
            commonDTO.error = e;
        }
        return commonDTO;
    }

    /**
     * Requests a page of video events with VIDS for one camera serial and installation, passing
     * the time range, event type, page, page size and order as given. The result is either the
     * response's own videos object or, on failure, the fresh VideosListDTO created at the start
     * with error set.
     */
    public final VideosListDTO getVideosList(DeviceInfo config, String instNum, String dateFrom, String dateTo, String serial, String type, String page, String numEvents, String order, String appVersion) {
        VideosListDTO videosListDTO = new VideosListDTO();
        try {
            this.session = new RemoteSession(config);
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("request", "VIDS");
            parameters.put("country", this.session.config.country);
            parameters.put("lang", this.session.config.lang);
            try {
                parameters.put("insNumber", URLEncoder.encode(instNum, "UTF-8"));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // These values are sent as given, without URL encoding.
            parameters.put("serial", serial);
            parameters.put("fromTime", dateFrom);
            parameters.put("toTime", dateTo);
            parameters.put("eventType", type);
            parameters.put("page", page);
            parameters.put("numEvents", numEvents);
            parameters.put("order", order);
            parameters.put("callby", appVersion);
            String url = ConfigReader.getCamServicesUrl();
            HttpTransport client = new HttpTransport(url);

            VideosResponse videosResponse = client.call(new VideosResponse(), "VIDS", parameters);
            // On success the DTO created above is discarded in favour of the response's list, so
            // the content set below lands on that list.
            if (videosResponse.isSuccess()) {
                videosListDTO = videosResponse.videos;
            } else {
                logger.error(CamServiceManager.class.getName(), "Error: " + videosResponse.getCode() + " - " + videosResponse.getMessage());
                videosListDTO.error = new ServiceException(videosResponse.getCode(), videosResponse.getMessage());
            }
            videosListDTO.setContent(videosResponse.getMessage());
        } catch (ServiceException e) {
            videosListDTO.setContent(e.getMessage());
            videosListDTO.error = e;
        }
        return videosListDTO;
    }

    /**
     * Asks for a video URL with VID, sending the video's videoName as serial and its key as
     * objectKey. On success it stores the returned URL in videoDto.videoId. The passed videoDto is
     * updated and returned in every case.
     */
    public final VideoDTO getVideoUrl(DeviceInfo config, VideoDTO videoDto, String appVersion) {
        try {
            this.session = new RemoteSession(config);
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("request", "VID");
            parameters.put("country", this.session.config.country);
            parameters.put("lang", this.session.config.lang);
            parameters.put("serial", videoDto.videoName);
            parameters.put("objectKey", videoDto.key);
            parameters.put("callby", appVersion);
            String url = ConfigReader.getCamServicesUrl();
            HttpTransport client = new HttpTransport(url);

            VideoUrlResponse videoUrlResponse = client.call(new VideoUrlResponse(), "VID", parameters);
            if (videoUrlResponse.isSuccess()) {
                try {
                    // Unescapes HTML ampersands, for example "a?x=1&amp;y=2" becomes "a?x=1&y=2".
                    // A null url throws inside replaceAll and is then copied as is, leaving
                    // videoId null.
                    videoDto.videoId = videoUrlResponse.url.replaceAll("&" + "amp;", "&");
                } catch (Exception e2) {
                    videoDto.videoId = videoUrlResponse.url;
                }
                logger.warn("set Video url: " + videoDto.videoId);
            } else {
                logger.error(CamServiceManager.class.getName(), "Error: " + videoUrlResponse.getCode() + " - " + videoUrlResponse.getMessage());
                videoDto.error = new ServiceException(videoUrlResponse.getCode(), videoUrlResponse.getMessage());
            }
            videoDto.setContent(videoUrlResponse.getMessage());
        } catch (ServiceException e) {
            videoDto.setContent(e.getMessage());
            videoDto.error = e;
        }
        return videoDto;
    }

    /**
     * Repeats a registration step with the request code in addCamDTO.label. It sends the
     * connection type, camera password, alias and counter, plus the protomsessionid and numIbsZone
     * that the previous addCam or pollCam answer left in serialNumber and firmware. The answer is
     * handled like in addCam: ids written back, device list copied, and active false while the
     * status is WAIT, so the same DTO can be passed again until active turns true.
     */
    public final AddCamDTO pollCam(AddCamDTO addCamDTO, String appVersion) {
        try {
            this.session = new RemoteSession(addCamDTO.config);
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("request", addCamDTO.label);
            parameters.put("country", addCamDTO.config.country);
            parameters.put("serial", addCamDTO.settings.serial);
            parameters.put("lang", addCamDTO.config.lang);
            try {
                parameters.put("insNumber", URLEncoder.encode(addCamDTO.address, "UTF-8"));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            parameters.put("connType", addCamDTO.settings.connType);
            parameters.put("passCam", addCamDTO.settings.password);
            parameters.put("protomsessionid", addCamDTO.serialNumber);
            parameters.put("numIbsZone", addCamDTO.firmware);
            // counter comes from addCamDTO.count, which this method reads but never changes.
            parameters.put("counter", new StringBuilder(String.valueOf(addCamDTO.count)).toString());
            try {
                parameters.put("alias", URLEncoder.encode(addCamDTO.settings.nickName, "UTF-8"));
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            parameters.put("callby", appVersion);
            String url = ConfigReader.getCamServicesUrl();
            HttpTransport client = new HttpTransport(url);

            AddCamResponse addCamResponse = client.call(new AddCamResponse(), addCamDTO.label, parameters);
            if (addCamResponse.isSuccess()) {
                addCamDTO.enabled = true;
                addCamDTO.deviceList = addCamResponse.movDeviceList;
                addCamDTO.serialNumber = addCamResponse.protomsessionid;
                addCamDTO.firmware = addCamResponse.numIbsZone;
                if (addCamResponse.getStatus().equals("WAIT")) {
                    addCamDTO.active = false;
                } else {
                    addCamDTO.active = true;
                }
            } else {
                logger.warn("Error: " + addCamResponse.getCode() + " - " + addCamResponse.getMessage());
                addCamDTO.error = new ServiceException(addCamResponse.getCode(), addCamResponse.getMessage());
            }
            addCamDTO.setContent(addCamResponse.getMessage());
        } catch (ServiceException e) {
            addCamDTO.setContent(e.getMessage());
            addCamDTO.error = e;
        }
        return addCamDTO;
    }

    /**
     * Checks a camera by serial and MAC. As in the other calls, a null mask is sent as an empty
     * matricula.
     */
    public final CommonDTO checkCam(DeviceInfo config, String instNum, String serial, String mask, String srvReqNum, String model, String appVersion, String mac) {
        // Sends CHECKCAM with the serial, the encoded MAC and model, the installation number and
        // the service request number. Returns a new CommonDTO with enabled and active set on
        // success, or with error set otherwise.
        CommonDTO commonDTO = new CommonDTO();
        try {
            this.session = new RemoteSession(config);
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("request", "CHECKCAM");
            parameters.put("country", config.country);
            parameters.put("lang", config.lang);
            parameters.put("serial", serial);
            // mac is the method's last argument but is put right after serial, and LinkedHashMap
            // keeps that insertion order in the request.
            try {
                parameters.put("mac", URLEncoder.encode(mac, "UTF-8"));
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            if (mask != null) {
                try {
                    parameters.put("matricula", URLEncoder.encode(mask.trim(), "UTF-8"));
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }
            } else {
                parameters.put("matricula", "");
            }
            parameters.put("srvreqnum", srvReqNum);
            try {
                // This catch takes any Exception, so a null model only prints a trace and leaves
                // the key out instead of ending the call.
                parameters.put("model", URLEncoder.encode(model, "UTF-8"));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                parameters.put("insNumber", URLEncoder.encode(instNum, "UTF-8"));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            parameters.put("callby", appVersion);
            String url = ConfigReader.getCamServicesUrl();
            HttpTransport client = new HttpTransport(url);

            SimpleCamResponse simpleCamResponse = client.call(new SimpleCamResponse(), "CHECKCAM", parameters);
            if (simpleCamResponse.isSuccess()) {
                commonDTO.enabled = true;
                commonDTO.active = true;
            } else {
                logger.warn("Error: " + simpleCamResponse.getCode() + " - " + simpleCamResponse.getMessage());
                commonDTO.error = new ServiceException(simpleCamResponse.getCode(), simpleCamResponse.getMessage());
            }
            commonDTO.setContent(simpleCamResponse.getMessage());
        } catch (ServiceException e) {
            commonDTO.setContent(e.getMessage());
            commonDTO.error = e;
        }
        return commonDTO;
    }
}
