package com.renlelia.qixin.service;

parcelable Avatar;
