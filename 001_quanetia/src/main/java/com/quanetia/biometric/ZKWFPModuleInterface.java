package com.quanetia.biometric;

import com.quanetia.android.biometric.core.device.BiometricInterface;
import com.quanetia.biometric.exception.ZKWFPModuleException;

/**
 * ZKWFPModuleInterface defines the interfaces of ZKWFPModule.
 */

interface ZKWFPModuleInterface extends BiometricInterface {
    /**
     * open the fingerprint sensor.
     *
     * @param screenid identify a fingerprint
     */
    void open(int screenid) throws ZKWFPModuleException;

    /**
     * close the fingerprint sensor.
     *
     * @param screenid identify a fingerprint
     */
    void close(int screenid) throws ZKWFPModuleException;

    /**
     * get the enroll count.
     *
     * @param screenid identify a fingerprint
     * @return the enroll count
     */
    int getEnrollCount(int screenid) throws ZKWFPModuleException;

    /**
     * check the fingerprint is enrolled.
     *
     * @param screenid identify a fingerprint
     * @param fid      the finger id
     */
    int checkEnrolled(int screenid, int fid) throws ZKWFPModuleException;

    /**
     * check the finger is pressed.
     *
     * @param screenid identify a fingerprint
     * @return true if the finger is pressed else false
     */
    boolean isPressFinger(int screenid) throws ZKWFPModuleException;

    /**
     * delete the fingerprint template by the fid.
     *
     * @param screenid identify a fingerprint
     * @param fid      the finger id
     */
    int deleteID(int screenid, int fid) throws ZKWFPModuleException;

    /**
     * delete all fingerprint template.
     *
     * @param screenid identify a fingerprint
     */
    int deleteAll(int screenid) throws ZKWFPModuleException;

    /**
     * verify the fingerprint by fid.
     *
     * @param screenid identify a fingerprint
     * @param fid      the finger id
     */
    int verify(int screenid, int fid) throws ZKWFPModuleException;

    /**
     * identify a fingerprint from enrolled fingerprint template datas.
     *
     * @param screenid identify a fingerprint
     * @param fid      store an identified finger id
     */
    int identify(int screenid, int[] fid) throws ZKWFPModuleException;

    /**
     * verify the fingerprint whether the enrolled one.
     *
     * @param screenid identify a fingerprint
     * @param fid      the finger id
     */
    int verifyTemplate(int screenid, int fid) throws ZKWFPModuleException;

    /**
     * identify a fingerprint from enrolled fingerprint template datas.
     *
     * @param screenid identify a fingerprint
     */
    int identifyTemplate(int screenid) throws ZKWFPModuleException;

    /**
     * capture a finger.
     *
     * @param screenid identify a fingerprint
     */
    int captureFinger(int screenid) throws ZKWFPModuleException;

    /**
     * make template from fingerprint image.
     *
     * @param screenid identify a fingerprint
     */
    int makeTemplate(int screenid, byte[] buffer) throws ZKWFPModuleException;

    /**
     * get the fingerprint image.
     *
     * @param screenid identify a fingerprint
     * @return fingerprint image data
     */
    byte[] getImage(int screenid) throws ZKWFPModuleException;

    /**
     * get the fingerprint raw image.
     *
     * @param screenid identify a fingerprint
     * @return fingerprint raw image data
     */
    byte[] getRawImage(int screenid) throws ZKWFPModuleException;

    /**
     * get the fingerprint template data.
     *
     * @param screenid identify a fingerprint
     * @param id       the finger id
     * @param buffer   the buffer to store the template data
     */
    int getTemplate(int screenid, int id, byte[] buffer) throws ZKWFPModuleException;

    /**
     * set the fingerprint template data.
     *
     * @param screenid identify a fingerprint
     * @param id       the finger id
     * @param buffer   the template data
     */
    int setTemplate(int screenid, int id, byte[] buffer) throws ZKWFPModuleException;

    /**
     * get information of the fingerprint template database.
     *
     * @param screenid identify a fingerprint
     */
    int getDatabaseStart(int screenid) throws ZKWFPModuleException;

    /**
     * Counterpart of getDatabaseStart. The two are named like CMD_GET_DATABASE_START (0x72) and
     * CMD_GET_DATABASE_END (0x73). As in the other calls, screenid identifies a fingerprint. The
     * matching failure status is ERROR_GET_DATABASE_END_FAILED (-21019).
     */
    int getDatabaseEnd(int screenid) throws ZKWFPModuleException;

    /**
     * enroll start for first, seconde and third.
     *
     * @param screenid identify a fingerprint
     */
    int enrollStart(int screenid, int id) throws ZKWFPModuleException;

    /**
     * enroll first.
     *
     * @param screenid identify a fingerprint
     */
    int enroll1(int screenid) throws ZKWFPModuleException;

    /**
     * enroll second.
     *
     * @param screenid identify a fingerprint
     */
    int enroll2(int screenid) throws ZKWFPModuleException;

    /**
     * enroll third.
     *
     * @param screenid identify a fingerprint
     */
    int enroll3(int screenid, byte[] buffer) throws ZKWFPModuleException;

    /**
     * get the width of the fingerprint image.
     *
     * @return the fingerprint image width
     */
    int getFpImgWidth() throws ZKWFPModuleException;

    /**
     * get the height of the fingerprint image.
     *
     * @return the fingerprint image height
     */
    int getFpImgHeight() throws ZKWFPModuleException;

    /**
     * get the firmware version.
     *
     * @return the firmware version
     */
    String getFirmwareVersion() throws ZKWFPModuleException;

    /**
     * get the fingerprint serial number.
     *
     * @return the fingerprint serial number
     */
    String getSerialNumber() throws ZKWFPModuleException;

    /**
     * get the version.
     *
     * @return the version
     */
    String getVersion() throws ZKWFPModuleException;

    /**
     * set the fingerprint parameter.
     *
     * @param screenid identify a fingerprint
     * @param code     the parameter code
     * @param value    the parameter value
     */
    int writeSystemParam(int screenid, int code, int value) throws ZKWFPModuleException;

    /**
     * get the fingerprint parameter.
     *
     * @param screenid identify a fingerprint
     * @param code     the parameter code
     * @return the parameter value
     */
    int readSystemParam(int screenid, int code) throws ZKWFPModuleException;

    /**
     * destroy the ZKWFPModule instance.
     */
    void destroy();
}
