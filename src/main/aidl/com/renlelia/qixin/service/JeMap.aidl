package com.renlelia.qixin.service;

parcelable JeMap;
