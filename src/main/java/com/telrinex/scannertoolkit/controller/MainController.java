/*
 * Serves the scanner toolkit's HTTP API under /webscanner. Most handlers pull a UserInfo out of
 * the JSON body, ask WebScannerFactory for the WebScannerService tied to that user, delegate to
 * it, and wrap the result in a 200 response. The handshake endpoints build one file path from
 * baseDirectory plus ENCRYPTED_FILE_PATH: they hand out an RSA-encrypted string for it, check a
 * returned string against it, and issue a random numeric auth code when the check passes. getImage
 * streams a stored image back as JPEG, but only when the requested path resolves to somewhere
 * under the scanned-images directory.
 */
package com.telrinex.scannertoolkit.controller;

import com.telrinex.dcma.secure.encrypt.HandShakeError;
import com.telrinex.dcma.secure.encrypt.RSAEncryptor;
import com.telrinex.scannertoolkit.constants.WebScannerToolKitConstants;
import com.telrinex.scannertoolkit.factory.WebScannerFactory;
import com.telrinex.scannertoolkit.model.GetImagePathRequest;
import com.telrinex.scannertoolkit.model.HandShakeOutPut;
import com.telrinex.scannertoolkit.model.ImageInputDetails;
import com.telrinex.scannertoolkit.model.ReorderImage;
import com.telrinex.scannertoolkit.model.RotateImage;
import com.telrinex.scannertoolkit.model.ScannedImageStatus;
import com.telrinex.scannertoolkit.model.ScannedImages;
import com.telrinex.scannertoolkit.model.ScannerRequestWrapper;
import com.telrinex.scannertoolkit.model.UserInfo;
import com.telrinex.scannertoolkit.service.WebScannerService;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/webscanner")
public class MainController {

	/**
	 * Shared by every request thread; SecureRandom is thread-safe, and here it is used only to
	 * draw handshake auth codes.
	 */
	private static final SecureRandom AUTH_CODE_RANDOM = new SecureRandom();

	@Autowired
	private WebScannerFactory webScannerFactory;

	@RequestMapping("/")
	public ResponseEntity<String> home() {
		// concat inserts no separator, so baseDirectory and ENCRYPTED_FILE_PATH must already meet
		// at one; the same path is rebuilt in getEncrytedString and verifyEncryptedString, and all
		// three must agree.
		final String path = WebScannerToolKitConstants.baseDirectory.concat(WebScannerToolKitConstants.ENCRYPTED_FILE_PATH);
		final String encryptedString = RSAEncryptor.encrypt(path);
		return new ResponseEntity<String>(encryptedString, HttpStatus.OK);
	}

	@RequestMapping(value = "/initilizescan", method = RequestMethod.POST, headers = "Accept=application/json")
	public ResponseEntity<Boolean> initilizeScanner(@RequestBody final ScannerRequestWrapper scannerRequestWrapper) {
		// The service comes from the factory per user, so each handler works on that user's
		// scanner state rather than a shared one.
		final WebScannerService webScannerservice = webScannerFactory.getWebScannerService(scannerRequestWrapper.getUserInfo());
		final Boolean status = webScannerservice.initilizeScannerProperty(scannerRequestWrapper);
		return new ResponseEntity<Boolean>(status, HttpStatus.OK);
	}

	@RequestMapping(value = "/scannerlist", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	public ResponseEntity<List<String>> getLoadedScannerList(@RequestBody UserInfo userInfo) {
		ResponseEntity<List<String>> responseEntity = null;
		final WebScannerService webScannerservice = webScannerFactory.getWebScannerService(userInfo);
		final List<String> scannerList = webScannerservice.getLoadedScannerList();
		// The list must be non-null because isEmpty is called on it; an empty list is still sent
		// as the body, but with 404 so the client can tell that no scanner was loaded.
		if (!scannerList.isEmpty()) {
			responseEntity = new ResponseEntity<List<String>>(scannerList, HttpStatus.OK);
		} else {
			responseEntity = new ResponseEntity<List<String>>(scannerList, HttpStatus.NOT_FOUND);
		}
		return responseEntity;
	}

	@RequestMapping(value = "/startscanner", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	public ResponseEntity<Boolean> startScanner(@RequestBody ScannerRequestWrapper scannerRequestWrapper) {
		final WebScannerService webScannerservice = webScannerFactory.getWebScannerService(scannerRequestWrapper.getUserInfo());
		// The scan runs asynchronously in the service; this handler turns it back into a blocking
		// call.
		final Future<Boolean> result = webScannerservice.startScanner(scannerRequestWrapper);
		Boolean status;
		try {
			// get() waits for the scan to end.
			status = result.get();
		} catch (Exception e) {
			// Any failure while waiting (interruption, or an exception thrown by the scan task) is
			// reported as false with status 200, not as an HTTP error.
			status = false;
		}
		return new ResponseEntity<Boolean>(status, HttpStatus.OK);
	}

	@RequestMapping(value = "/scannedimages", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	public ResponseEntity<List> getScannedImages(@RequestBody UserInfo userInfo) {
		final WebScannerService webScannerservice = webScannerFactory.getWebScannerService(userInfo);
		return new ResponseEntity<List>(webScannerservice.getScannedImageList(userInfo), HttpStatus.OK);
	}

	@RequestMapping(value = "/scannerstatus", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	public ResponseEntity<Boolean> getScannerStatus(@RequestBody UserInfo userInfo) {
		final WebScannerService webScannerservice = webScannerFactory.getWebScannerService(userInfo);
		final boolean stopScannerStatus = webScannerservice.getScannerStatus(userInfo);
		return new ResponseEntity<Boolean>(stopScannerStatus, HttpStatus.OK);
	}

	@RequestMapping(value = "/scannedstatus", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	public ResponseEntity<ScannedImageStatus> getScannedStatus(@RequestBody UserInfo userInfo) {
		final WebScannerService webScannerservice = webScannerFactory.getWebScannerService(userInfo);
		final ScannedImageStatus scannedImageStatus = webScannerservice.getStatusAndImages(userInfo);
		return new ResponseEntity<ScannedImageStatus>(scannedImageStatus, HttpStatus.OK);
	}

	@RequestMapping(value = "/stopscanner", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	public ResponseEntity<ScannedImageStatus> stopScanner(@RequestBody UserInfo userInfo) {
		final WebScannerService webScannerservice = webScannerFactory.getWebScannerService(userInfo);
		// Unlike the other status calls, stopping returns the full ScannedImageStatus, so the
		// client gets the final state in the same round trip.
		return new ResponseEntity<ScannedImageStatus>(webScannerservice.stopScanner(userInfo), HttpStatus.OK);
	}
	
	@RequestMapping(value = "/getimagepath", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	public ResponseEntity<ScannedImages> getImagePathById(@RequestBody GetImagePathRequest request) {
		final WebScannerService webScannerservice = webScannerFactory.getWebScannerService(request.getUserInfo());
		return new ResponseEntity<ScannedImages>(webScannerservice.getImagePathById(request), HttpStatus.OK);
	}
	
    @RequestMapping(value = "/scanningUploadStatus", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	public ResponseEntity<Boolean> getScanningUploadStatus(@RequestBody UserInfo userInfo) {
		final WebScannerService webScannerservice = webScannerFactory.getWebScannerService(userInfo);
		final boolean stopScannerStatus = webScannerservice.getScanningUploadStatus(userInfo);
		return new ResponseEntity<Boolean>(stopScannerStatus, HttpStatus.OK);
	}
    
    @RequestMapping(value = "/selectscanner", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	public ResponseEntity<Boolean> selectScanner(@RequestBody ScannerRequestWrapper scannerRequestWrapper) {
		final WebScannerService webScannerservice = webScannerFactory.getWebScannerService(scannerRequestWrapper.getUserInfo());
		final Boolean status = webScannerservice.selectScanner(scannerRequestWrapper);
		return new ResponseEntity<Boolean>(status, HttpStatus.OK);
	}
    
    @RequestMapping(value = "/finishedScanning", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	public ResponseEntity<Boolean> finishedScanning(@RequestBody UserInfo userInfo) {
		final WebScannerService webScannerservice = webScannerFactory.getWebScannerService(userInfo);
		return new ResponseEntity<Boolean>(webScannerservice.finishedScanning(userInfo), HttpStatus.OK);
	}
    
    @RequestMapping(value = "/getImage", method = RequestMethod.GET)
    public void getImage(final HttpServletRequest request, final HttpServletResponse response)  {
    	OutputStream out = null;
        try{
            // The stream is opened before any check so the finally block has something to close on
            // every path out of the try.
            out = response.getOutputStream();
            String path = request.getParameter("path");
			// Canonicalizing resolves "..", "." and symbolic links, so a path such as
			// base/scans/../secret.jpg becomes base/secret.jpg and fails the check below. A
			// missing "path" parameter makes new File(null) throw NullPointerException, which the
			// catch turns into 404.
			final File imageFile = new File(path).getCanonicalFile();
			// The directory is canonicalized too, so the equals comparison in isWithinDirectory is
			// between two paths in the same resolved form.
			final File imagesDirectory = new File(WebScannerToolKitConstants.baseDirectory,
					WebScannerToolKitConstants.scannedImagesDirectory).getCanonicalFile();
			// A path outside the images directory gets 404 rather than a distinct refusal code;
			// the return still runs the finally block and closes the stream.
			if (!isWithinDirectory(imageFile, imagesDirectory)) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			// The image is decoded and re-encoded as JPEG whatever its stored format. If
			// ImageIO.read does not recognize the file it returns null, write then throws
			// IllegalArgumentException, and the client gets 404.
			ImageIO.write(ImageIO.read(imageFile), "jpg", out);
        }catch(Exception e){
            e.printStackTrace();
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }finally{
            try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Walks up the parent chain of file and returns true as soon as a parent equals directory. The
     * walk starts at the parent, so directory itself never counts as inside itself, but any depth
     * of subfolder does. Example: /base/scans/u1/a.jpg checks /base/scans/u1, then /base/scans,
     * and matches; /base/other/a.jpg checks /base/other, /base and /, reaches null, and returns
     * false. File.equals compares paths textually, so both arguments must be canonical, as
     * getImage ensures.
     */
    private static boolean isWithinDirectory(final File file, final File directory) {
    	File current = file.getParentFile();
    	while (current != null) {
    		if (current.equals(directory)) {
    			return true;
    		}
    		current = current.getParentFile();
    	}
    	return false;
    }
    
    @RequestMapping(value = "/renameImage", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	public ResponseEntity<Boolean> ranameImage(@RequestBody ImageInputDetails imageInputDetails) {
		final WebScannerService webScannerservice = webScannerFactory.getWebScannerService(imageInputDetails.getUserInfo());
		return new ResponseEntity<Boolean>(webScannerservice.renameImage(imageInputDetails), HttpStatus.OK);
	}
    
    @RequestMapping(value = "/rescanInsertScannedstatus", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	public ResponseEntity<ScannedImageStatus> getRescanInsertScannedStatus(@RequestBody UserInfo userInfo) {
		final WebScannerService webScannerservice = webScannerFactory.getWebScannerService(userInfo);
		// Same shape as getScannedStatus but reads the rescan/insert status from the service.
		final ScannedImageStatus scannedImageStatus = webScannerservice.getRescanInsertStatusAndImages(userInfo);
		return new ResponseEntity<ScannedImageStatus>(scannedImageStatus, HttpStatus.OK);
	}
    
    @RequestMapping(value = "/rotateImage", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	public ResponseEntity<Boolean> rotateImage(@RequestBody RotateImage rotateImage) {
		final WebScannerService webScannerservice = webScannerFactory.getWebScannerService(rotateImage.getUserInfo());
		return new ResponseEntity<Boolean>(webScannerservice.rotateImage(rotateImage), HttpStatus.OK);
	}
    
    @RequestMapping(value = "/deleteImages", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	public ResponseEntity<Boolean> deleteImages(@RequestBody ImageInputDetails imageInputDetails) {
		final WebScannerService webScannerservice = webScannerFactory.getWebScannerService(imageInputDetails.getUserInfo());
		return new ResponseEntity<Boolean>(webScannerservice.deleteImages(imageInputDetails), HttpStatus.OK);
	}
    
    @RequestMapping(value = "/reorderImage", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	public ResponseEntity<Boolean> reorderImage(@RequestBody ReorderImage reorderImage) {
		final WebScannerService webScannerservice = webScannerFactory.getWebScannerService(reorderImage.getUserInfo());
		return new ResponseEntity<Boolean>(webScannerservice.reorderImage(reorderImage), HttpStatus.OK);
	}
    
    @RequestMapping(value = "/removeUser", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	public ResponseEntity<Boolean> removeUser(@RequestBody UserInfo userInfo) {
		// The service is looked up while the user's factory entry still exists; the folder is
		// removed through it before the entry itself is dropped.
		final WebScannerService webScannerservice = webScannerFactory.getWebScannerService(userInfo);
		webScannerservice.removeUserScanFolder(userInfo);
		webScannerFactory.removeUserEntry(userInfo);
		// Always reports true; nothing from the two removal calls is checked.
		return new ResponseEntity<Boolean>(true, HttpStatus.OK);
	}

    /**
     * Returns the same encrypted path as home(), but restricted to GET and declared as JSON.
     */
    @RequestMapping(value = "/getEncrytedString", method = RequestMethod.GET, produces = "application/json")
	public ResponseEntity<String> getEncrytedString() {
		final String path = WebScannerToolKitConstants.baseDirectory.concat(WebScannerToolKitConstants.ENCRYPTED_FILE_PATH);
		
		final String encrypt = RSAEncryptor.encrypt(path);
		return new ResponseEntity<String>(encrypt, HttpStatus.OK);
	}
    
    @RequestMapping(value = "/verifyEncrytedString", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	public ResponseEntity<HandShakeOutPut> verifyEncryptedString(@RequestBody String encryptedString) {
    	
    	final String path = WebScannerToolKitConstants.baseDirectory.concat(WebScannerToolKitConstants.ENCRYPTED_FILE_PATH);
    	// A null result means the string decrypted and matched the path; any non-null
    	// HandShakeError carries the code and message sent back to the client.
    	final HandShakeError handShakeError = RSAEncryptor.decrypt(encryptedString, path);
		HandShakeOutPut  output = null;
		if (null == handShakeError) {
			// Masking with Long.MAX_VALUE clears the sign bit, so the code is always a
			// non-negative decimal without a minus sign: nextLong() = -5 gives
			// 9223372036854775803, and values range from 0 to 9223372036854775807.
			String authCode = String.valueOf(AUTH_CODE_RANDOM.nextLong() & Long.MAX_VALUE);
			// On success the AUTH_CODE error code is reused as the success marker, and the
			// generated auth code travels in the message slot.
			output = new HandShakeOutPut(HandShakeError.AUTH_CODE.getCode(), authCode);
		} else {
			output = new HandShakeOutPut(handShakeError.getCode(), handShakeError.getMessage());
		}
		// Both success and failure return 200; the client must read the code inside
		// HandShakeOutPut to know which happened.
		return new ResponseEntity<HandShakeOutPut>(output, HttpStatus.OK);
	}
}
