/*
 * Reports usage feeds through FeedDetails, either from the command line or from Java callers. main
 * reads nine positional arguments. opType 0 prints the pod's feed frequency, a stream id and the
 * secret key on one line. opType 1 validates the remaining fields, builds one feed with optional
 * comma-separated tags, pushes it and prints the response as JSON. Results go to standard out as
 * KEY=value lines and details go to the log. getSecretKey and feed offer the same two operations
 * but return JSON strings instead of printing.
 */
package com.dalvarel.licenseClient;

import com.dalvarel.licenseClient.dto.ResponsePayload;
import com.dalvarel.licenseClient.services.FeedDetails;
import com.dalvarel.licenseClient.services.SaasDetails;
import com.dalvarel.licenseClient.utility.UniqueIdGenerator;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONObject;

import com.google.gson.Gson;

public class UsageFeed {

    private static final Logger logger = LogManager.getLogger(UsageFeed.class);

    /*
       opType 0 -  Output: DURATION=<feed frequency>,STREAM_ID=<stream id>,SECRET_KEY=<secret key>
       opType 1 -  Output: FEED_RESPONSE=<response json>
           Error:- Error=<error message>
   */
    public static void main(String[] args) {

        // This try wraps all of main, so any unchecked exception ends in the outer catch, which
        // prints "Error=" plus its message. An example is the NumberFormatException from a stream
        // id of "abc".
        try {

            Gson gson = new Gson();
            //checking for null arguments passed by the user
            if (args == null || args.length < 9) {
                // Indexes up to args[8] are read without further length checks, so nine arguments
                // are needed even when some are empty strings.
                logger.error("Unable to process the request due to unavailability of user arguments.");
                logger.info("Invalid Arguments, expecting minimum 9 Arguments.");
                System.out.println("Invalid Arguments, expecting minimum 9 Arguments.");
                return;
            }

            //checking if optype is valid
            if (args[0] == null || args[0].trim().equals("") || (!args[0].trim().equals("0") && !args[0].trim().equals("1"))) {
                logger.error("OpType may be null or may be empty or may be other then 0 or 1.");
                logger.info("opType either be 0 or 1 | 0 for getSecretKey and 1 for submit the feed.");
                System.out.println("opType either be 0 or 1 | 0 for getSecretKey and 1 for submit the feed.");
                return;
            }

            // The check above limits opType to 0 or 1, so one of the two branches below handles
            // it.
            short opType = Short.parseShort(args[0]);

            if (opType == 0) {

                // The secret key is printed in full on standard out but appears only as **** in
                // the debug log below.
                System.out.println("DURATION=" + SaasDetails.getPodDetails().getFeedFrequency() + ",STREAM_ID=" + UniqueIdGenerator.getUniqueStreamId() + ",SECRET_KEY=" + SaasDetails.getPodDetails().getSecretKey());
                logger.info("OpType found zero | Getting the feed frequency, stream Id and secret key.");
                logger.debug("DURATION: {}, STREAM_ID: {} ,SECRET_KEY: {}.", SaasDetails.getPodDetails().getFeedFrequency(), UniqueIdGenerator.getUniqueStreamId(), "****");
                return;
            }

            if (opType == 1) // submit the feed
            {
                logger.info("OpType found one | Submitting the feed.");

                // An empty secret key falls back to the pod's key, and an empty stream id falls
                // back to a generated one. A non-empty stream id must parse as a long.
                String secretKey = args[1];
                long streamId;
                if (secretKey.equals("")) {
                    logger.debug("User didn't pass secret key with the feed.");
                    secretKey = SaasDetails.getPodDetails().getSecretKey();
                }

                if (args[2].equals("")) {
                    logger.debug("User didn't pass stream Id with the feed.");
                    streamId = UniqueIdGenerator.getUniqueStreamId();
                } else
                    streamId = Long.parseLong(args[2]);

                // Service id, parameter id, usage, duration and timestamp are required. An empty
                // value for any of them prints a message and returns without pushing anything.
                String serviceId = args[3];

                if (args[3].equals("")) {
                    System.out.println("Please provide the service id with the feed.");
                    logger.debug("User passed empty service id with the feed.");
                    logger.info("Please provide the service id with the feed.");
                    return;
                }

                String parameterId = args[4];

                if (args[4].equals("")) {
                    System.out.println("Please provide the parameter id with the feed.");
                    logger.debug("User passed empty parameter id with the feed.");
                    logger.info("Please provide the parameter id with the feed.");
                    return;
                }

                // Usage is parsed with Double.parseDouble and duration and timestamp with
                // Long.parseLong, so a value like "5min" throws and reaches the outer catch.
                double usage;

                if (args[5].equals("")) {
                    System.out.println("Please provide the usage with the feed.");
                    logger.debug("User didn't pass usage with the feed.");
                    logger.info("Please provide the usage with the feed.");
                    return;
                } else
                    usage = Double.parseDouble(args[5]);

                long duration;

                if (args[6].equals("")) {
                    System.out.println("Please provide the duration with the feed.");
                    logger.debug("User didn't pass duration with the feed.");
                    logger.info("Please provide the duration with the feed.");
                    return;
                } else
                    duration = Long.parseLong(args[6]);

                long ts;

                if (args[7].equals("")) {
                    System.out.println("Please provide the usage time with your feed.");
                    logger.debug("User didn't pass usage time with the feed.");
                    logger.info("Please provide the usage time with your feed.");
                    return;
                } else
                    ts = Long.parseLong(args[7]);

                //Retrieving tags from the arrays
                String tags = args[8];

                // The feed and its tags are collected on one FeedDetails object, which feedPush
                // then sends.
                FeedDetails feedDetails = new FeedDetails(secretKey, streamId);
                feedDetails.addFeed(serviceId, parameterId, usage, duration, ts);

                // Tags arrive as key=value pairs separated by commas, so "env=prod,tier=gold" adds
                // two tags. A piece that does not split into exactly two parts is skipped
                // silently. "a=b=c" gives three parts, "flag" gives one, and "k=" also gives one
                // because String.split drops trailing empty strings.
                if (tags != null) {
                    String arr[] = tags.split(",");

                    if (arr != null && arr.length > 0) {
                        for (String keyVal : arr) {
                            String[] keyValPair = keyVal.split("=");
                            if (keyValPair != null && keyValPair.length == 2) {
                                feedDetails.addTags(keyValPair[0], keyValPair[1]);
                            }
                        }
                    }
                }

                logger.debug("Feed Details | Secret Key: {}, Stream Id: {}, Service Id: {}, Parameter Id: {}, Usage: {}, Duration: {}, Timestamp: {}.", "****", streamId, serviceId, parameterId, usage, duration, ts);

                ResponsePayload responsePayload = null;

                // The push has its own catch, so a failure prints "Error=" with the exception
                // message and returns. On success the response object is serialised by Gson after
                // the FEED_RESPONSE= prefix.
                try {
                    responsePayload = feedDetails.feedPush();
                    // converting class object to json string
                    System.out.println("FEED_RESPONSE=" + gson.toJson(responsePayload));
                    logger.debug("FEED_RESPONSE: {}.", gson.toJson(responsePayload));
                } catch (Exception e) {
                    System.out.println("Error=" + e.getMessage());
                    logger.error("Exception occurred while pushing feed: {}.", e);
                    return;
                }
            }

        } catch (Exception e) {
            System.out.println("Error=" + e.getMessage());
            logger.error("Exception occurred while processing user request: {}.", e);
        }

    }

    public String getSecretKey() {
        logger.trace("Getting the secret key.");
        JSONObject object = new JSONObject();

        // When the pod has no feed frequency, duration falls back to 5 * 60 * 1000 = 300000. The
        // returned object always holds the keys duration, streamId and secretKey.
        if (SaasDetails.getPodDetails().getFeedFrequency() != null)
            object.put("duration", SaasDetails.getPodDetails().getFeedFrequency());
        else
            object.put("duration", 5 * 60 * 1000);

        object.put("streamId", UniqueIdGenerator.getUniqueStreamId());
        object.put("secretKey", SaasDetails.getPodDetails().getSecretKey());

        return object.toJSONString();
    }

    // Pushes a single feed; an empty secret key or a stream id of -1 falls back to the pod defaults
    public String feed(String secretKey, long streamId, String serviceId, String parameterId, double usage, long duration, long ts, Map<String, String> tags) {
        logger.trace("Feed method is starting.");
        // A null secret key is treated like an empty one and replaced by the pod's key.
        if (secretKey == null || secretKey.isEmpty())
            secretKey = SaasDetails.getPodDetails().getSecretKey();

        // -1 means that no stream id was given. Any other value, including 0, is used as passed.
        if (streamId == -1)
            streamId = UniqueIdGenerator.getUniqueStreamId();

        FeedDetails feedDetails = new FeedDetails(secretKey, streamId);
        feedDetails.addFeed(serviceId, parameterId, usage, duration, ts);

        // A null map adds no tags. Otherwise each entry becomes one tag, in the map's iteration
        // order.
        if (tags != null) {
            for (String key : tags.keySet()) {
                feedDetails.addTags(key, tags.get(key));

            }
        }

        Gson gson = new Gson();
        ResponsePayload responsePayload = null;

        try {
            // Exceptions from feedPush are logged and not rethrown, so responsePayload stays null.
            // Gson then returns the text "null", which callers receive in place of an exception.
            responsePayload = feedDetails.feedPush();
        } catch (Exception e) {
            logger.error("Exception during feed.");
            e.printStackTrace();
        }

        return gson.toJson(responsePayload);
    }
}
