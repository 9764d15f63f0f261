package com.renlelia.qixin.service.aidl;

/**
 * A contact as seen from a client (no members used yet).
 */
interface IContact {
}
