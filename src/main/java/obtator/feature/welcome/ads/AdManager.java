package obtator.feature.welcome.ads;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jutils.json.JsonBinder;
import jutils.json.JsonException;
import obtator.autoupdate.AutoUpdateRunner;
import obtator.feature.welcome.WelcomeScreen;
import obtator.feature.welcome.ads.AdImageContainer.AdImageSize;
import obtator.feature.welcome.ads.AdServices.AdImagePayload;
import obtator.feature.welcome.ads.AdServices.AdRequestType;
import obtator.jutils.HotBackupUrl;
import obtator.jutils.ProgramUtils;
import obtator.jutils.StringUtils;

/**
 * The {@link AdManager} manages downloading and getting advertisement images.
 */
public class AdManager {
  private static final Logger log = LogManager.getLogger(AdManager.class);
  private static final String ACCEPT_HEADER = "Accept";
  private static final String JSON_CONTENT_TYPE = "application/json";
  private static final String USERNAME_HEADER = "X-USERNAME";
  static final String BUILD_HEADER = "X-Build";
  static final String BUILD_CHANNEL = "nightly";
  /**
   * Written by getNextImage on a background thread or by loadCachedImage. The report methods read
   * its id and only log an error while it is null.
   */
  private AdImagePayload currentPayload;
  private boolean imageRequested;

  /**
   * @return true when an ad image was successfully requested and shown.
   */
  public boolean getImageRequested() {
    return imageRequested;
  }

  /**
   * @return current image payload.
   */
  public AdImagePayload getPayload() {
    return currentPayload;
  }

  /**
   * @param req true when an ad image was successfully requested and shown.
   */
  public void setImageRequested(boolean req) {
    imageRequested = req;
  }

  /**
   * Report to advertisement service that image was shown to the User.
   */
  public void reportImageShown() {
    if (currentPayload != null) {
      var urlBuilder = new AdRequestUrlBuilder().setAdId(currentPayload.getId());
      sendRequest(AdRequestType.IMAGE_SHOWN, urlBuilder);
    } else {
      log.error("AdManager: you should have requested image first");
    }
  }

  /**
   * Report to advertisement service that image was clicked by the User.
   */
  public void reportImageClicked() {
    if (currentPayload != null) {
      var urlBuilder = new AdRequestUrlBuilder().setAdId(currentPayload.getId());
      sendRequest(AdRequestType.IMAGE_CLICKED, urlBuilder);
    } else {
      log.error("AdManager: you should have requested image first");
    }
  }

  /**
   * Request and save image to the cache directory for future use.
   *
   * @param clientToken client token to pass as header in the request.
   * @param reqSize     the requested image size.
   * @return completable future.
   */
  public CompletableFuture<Void> requestImageToCache(String clientToken, AdImageSize reqSize) {
    // Prefetches the next ad. The payload is handed to the ad provider before any download, so the
    // provider holds it even when the file already exists or the download fails.
    log.info("AdManager: request image to put in cache");
    var urlBuilder = new AdRequestUrlBuilder();
    urlBuilder
      .setClientToken(clientToken)
      .setImageSize(reqSize.parameter());

    var adRequestType = AdRequestType.NEXT_AD;
    return sendRequest(adRequestType, urlBuilder).thenAccept(response -> {
      // Non-200 responses end here without touching the provider. This includes the 404 that
      // sendRequest returns for a failed connection.
      if (response.statusCode() != HttpURLConnection.HTTP_OK) {
        log.error("AdManager: request image to put in cache failed {}", response.statusCode());
        return;
      }

      AdImagePayload payload = parseImagePayload(response.body());
      var imageFile = buildImagePath(payload);
      log.info("AdManager: try to save image in {}", imageFile);

      var targetFile = new File(imageFile);
      var adProvider = WelcomeScreen.getAdProvider();
      adProvider.storePayload(payload);

      // An existing file is left as it is. Files.copy without options throws if the target already
      // exists.
      if (!targetFile.exists()) {
        var imageUrl = adRequestType.getHost() + payload.getImagePath();
        try {
          var url = new URL(imageUrl);
          // If the image directory does not exist, nothing is downloaded and nothing is logged.
          if (new File(WelcomeScreen.getImageDirectory()).exists()) {
            try (InputStream is = openImageStream(url)) {
              Files.copy(is, Paths.get(imageFile));
            }
            log.info("AdManager: saved ads image {}", imageFile);
          }
        } catch (Exception e) {
          log.catching(e);
        }
      }
    }).whenComplete(ProgramUtils::logAsyncError);
  }

  /**
   * Returns linked {@link CompletableFuture} with an image that
   * loaded from the advertisement service.
   *
   * @param clientToken client token. Optional.
   * @param reqSize the requested image size.
   * @return linked {@link CompletableFuture} with an {@link Image} received from an advertisement server.
   */
  public CompletableFuture<Image> getNextImage(String clientToken, AdImageSize reqSize) {
    // A cached image skips the network entirely. In that case currentPayload comes from the ad
    // provider instead of a response.
    Image image = loadCachedImage();
    if (image != null) {
      return CompletableFuture.completedFuture(image);
    }

    var urlBuilder = new AdRequestUrlBuilder();
    urlBuilder
      .setClientToken(clientToken)
      .setImageSize(reqSize.parameter());

    var adRequestType = AdRequestType.NEXT_AD;
    // Every failure ends in a null image, and callers treat null as no ad.
    return sendRequest(adRequestType, urlBuilder).thenApply(response -> {
      if (response == null || response.statusCode() != HttpURLConnection.HTTP_OK) {
        log.error("AdManager: get next image failed with status {}", 
          response.statusCode());
        return null;
      }

      currentPayload = parseImagePayload(response.body());

      var imageFile = buildImagePath(currentPayload);
      var file = new File(imageFile);

      Image result = null;
      // A file with the same name already in the image directory is reused without downloading. If
      // reading it fails, null is returned.
      if (file.exists()) {
        try {
          result = ImageIO.read(file);
        } catch (Exception e) {
          log.catching(e);
        }
        return result;
      }

      String imageUrl = adRequestType.getHost() + currentPayload.getImagePath();
      try {
        URL url = new URL(imageUrl);
        // The image is fetched twice, once to decode and once to copy, because ImageIO.read
        // consumes the stream. If the copy throws, the decoded image is still returned.
        try (InputStream is = openImageStream(url)) {
          result = ImageIO.read(is);
        }
        if (new File(WelcomeScreen.getImageDirectory()).exists()) {
          try (InputStream is = openImageStream(url)) {
            Files.copy(is, Paths.get(imageFile));
          }
        }
      }
      catch (Exception e) {
        log.catching(e);
      }

      return result;
    }).whenComplete(ProgramUtils::logAsyncError);
  }

  /**
   * Uses the file named by the provider's new id when the provider is active or hashOf accepts
   * that id. Returns null otherwise, when the file is absent, or when reading fails.
   */
  private Image loadCachedImage() {
    Image image = null;
    var adProvider = WelcomeScreen.getAdProvider();
    boolean isActive = adProvider.isActive();
    if (!isActive) {
      isActive = ProgramUtils.isNotEmpty(adProvider.getNewId());
    }

    if (isActive) {
      var file = new File(buildImagePath(adProvider.getPayload()));
      if (file.exists()) {
        currentPayload = adProvider.getPayload();
        try {
          image = ImageIO.read(file);
        } catch (Exception e) {
          log.catching(e);
        }
      }
    }
    return image;
  }

  /**
   * Open input stream from url.
   * If nightly version of trader launcher is used
   * the BUILD_HEADER is used in request.
   *
   * @param url to open input stream
   * @return opened input stream
   */
  static InputStream openImageStream(URL url) throws IOException {
    // This connection gets no Accept or username header, only the build header on the nightly
    // channel. The cast holds only for http or https URLs.
    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

    if (AutoUpdateRunner.isNightlyChannel()) {
      urlConnection.setRequestProperty(BUILD_HEADER, BUILD_CHANNEL);
      log.info("AdManager: sending image request with '{}: {}' header", BUILD_HEADER, BUILD_CHANNEL);
    }

    urlConnection.connect();

    return urlConnection.getInputStream();
  }

  /**
   * Adds http request to completable future and return it.
   * Further modification shall be done as action on future object.
   *
   * @param adRequestType advertisement request type.
   * @param urlBuilder that builds the request url.
   * @return linked {@link CompletableFuture} with an {@link AdResponse}
   * received from an advertisement server.
   */
  private CompletableFuture<AdResponse> sendRequest(AdRequestType adRequestType,
      AdRequestUrlBuilder urlBuilder) {
    // Send the request on another thread
    var future = new CompletableFuture<AdResponse>();
    // The returned future always completes normally with an AdResponse, so callers must check
    // statusCode rather than handle exceptions.
    CompletableFuture.runAsync(() -> {
      String urlString = urlBuilder.buildUrl(adRequestType);
      log.info("AdManager: {} request {}", adRequestType, urlString);

      HttpURLConnection connection;
      try {
        var hotBackupUrl = new HotBackupUrl(urlString);
        connection = hotBackupUrl.openConnection();
        connection.setRequestMethod(adRequestType.requestMethod());

        // The username header is sent only when a client token was set on the builder.
        if (urlBuilder.getClientToken() != null) {
          connection.setRequestProperty(USERNAME_HEADER, urlBuilder.getClientToken());
          log.info("AdManager: sending request with header X-USERNAME");
        }

        if (AutoUpdateRunner.isNightlyChannel()) {
          connection.setRequestProperty(BUILD_HEADER, BUILD_CHANNEL);
          log.info("AdManager: sending request with '{}: {}' header", BUILD_HEADER, BUILD_CHANNEL);
        }

        connection.setRequestProperty(ACCEPT_HEADER, JSON_CONTENT_TYPE);

        connection.connect();
        int status = connection.getResponseCode();
        switch (status) {
          case HttpURLConnection.HTTP_OK:
            log.info("AdManager: {} request is ok", adRequestType);
            BufferedReader in = new BufferedReader(
              new InputStreamReader(
              connection.getInputStream(), StandardCharsets.UTF_8));

            // Lines are joined without separators. Valid JSON cannot hold raw line breaks inside
            // strings, so parsing is unaffected.
            String line = in.lines().collect(Collectors.joining());
            in.close();
            log.info("AdManager: {} receive raw response {}", adRequestType, line);
            future.complete(new AdResponse(line, status));
          break;
          case HttpURLConnection.HTTP_NOT_FOUND:
            log.info("AdManager: {} ad is not available", adRequestType);
            future.complete(new AdResponse("", status));
          break;
          default:
            // The error stream only decides whether the status is logged. The body stays empty
            // either way.
            InputStream errorStream = connection.getErrorStream();
            if (errorStream != null) {
              log.error("AdManager: {} service {}", adRequestType, status);
            }
            future.complete(new AdResponse("", status));
          break;
        }
      } catch (Exception e) {
        log.catching(e);
        // Any exception is reported as 404, the same as an ad that is not available.
        future.complete(new AdResponse("", HttpURLConnection.HTTP_NOT_FOUND));
      }
    }, StringUtils.ASYNC_EXECUTOR);

    return future;
  }

  /**
   * Parse server response and map it to {@link AdImagePayload}.
   *
   * @param json server response in JSON format.
   * @return instance of {@link AdImagePayload} as result of parsing of the json string.
   */
  private AdImagePayload parseImagePayload(String json) {
    // An empty body, as returned for 404, errors and exceptions, gives null without parsing.
    // Malformed JSON also gives null after logging.
    if (StringUtils.isEmpty(json)) {
      log.info("AdManager: empty json response");
      return null;
    }

    AdImagePayload payload = null;
    try {
      payload = JsonBinder.fromJson(json, AdImagePayload.class);
    } catch (JsonException e) {
      log.catching(e);
    }
    log.info("AdManager: parsed json object: \n{}", payload);
    return payload;
  }

  private String buildImagePath(AdImagePayload payload) {
    var imagePath = payload.getImagePath();
    // Keeps the text after the last '/', e.g. "/img/ads/a1.png" becomes "a1.png". A path with no
    // slash is kept whole. The directory is prepended as is, so it must end with a separator.
    var imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
    return WelcomeScreen.getImageDirectory() + imageName;
  }

}
